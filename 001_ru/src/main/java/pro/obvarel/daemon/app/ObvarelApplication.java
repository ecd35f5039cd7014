/*
 * Builds and tears down the whole kiosk daemon. startup creates local storage, the references
 * store, the server client and a web server whose HandlerRegistry gets every route, then creates
 * each optional hardware driver only when its config file under conf is present and large enough.
 * Each driver is wired to web notifiers, to the DeviceEventBridge and, for some devices, to the
 * Machine listener. Driver and agent threads are only collected into a list while wiring and are
 * started after the web server starts. exit reverses this: it stops the web server, shuts down the
 * scheduler, interrupts and joins the collected threads, writes the exit code and calls
 * System.exit. The create helpers read the router, threads, webServer, webServerHandler,
 * deviceRegistry, webApp and emulatorHandler fields, so they work only after startup has assigned
 * them.
 */
package pro.obvarel.daemon.app;

import com.sun.management.OperatingSystemMXBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.nio.file.Paths;
import java.security.Security;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.Constructor;

import pro.obvarel.agent.StorageAgent;
import pro.obvarel.client.BoxBotClient;
import pro.obvarel.client.ProxySettings;
import pro.obvarel.client.ClientFactory;
import pro.obvarel.daemon.BuildInfo;
import pro.obvarel.daemon.Services;
import pro.obvarel.daemon.app.cmd.CommandExtractor;
import pro.obvarel.daemon.app.cmd.CommandLauncher;
import pro.obvarel.daemon.app.hardware.cash.CashAcceptorDisabler;
import pro.obvarel.daemon.app.hardware.cash.CashEmulationHandler;
import pro.obvarel.daemon.app.hardware.cash.CashHandler;
import pro.obvarel.daemon.app.hardware.cash.collection.CollectionProcessor;
import pro.obvarel.daemon.app.hardware.cash.collection.CollectionStateListener;
import pro.obvarel.daemon.app.hardware.kkm.BusinessDayPolicy;
import pro.obvarel.daemon.app.hardware.kkm.KkmDayCloseAction;
import pro.obvarel.daemon.app.hardware.kkm.KkmHandler;
import pro.obvarel.daemon.app.hardware.locker.LockerLightUpdater;
import pro.obvarel.daemon.app.hardware.pos.PosDayCloseAction;
import pro.obvarel.daemon.app.hardware.pos.PosDayCloserSender;
import pro.obvarel.daemon.app.hardware.pos.PosTerminalHandler;
import pro.obvarel.daemon.app.hardware.signaller.SignallerUpdater;
import pro.obvarel.daemon.app.machine.Machine;
import pro.obvarel.daemon.app.machine.id.DeviceIdFactory;
import pro.obvarel.daemon.app.sequence.DocumentNumberGenerator;
import pro.obvarel.daemon.app.sequence.MachineIdGenerator;
import pro.obvarel.daemon.app.sequence.PointIdSupplier;
import pro.obvarel.daemon.schedule.PeriodicalRunner;
import pro.obvarel.daemon.module.payment.PaymentModule;
import pro.obvarel.daemon.module.payment.cash.CashPaymentModule;
import pro.obvarel.daemon.module.payment.sbp.SbpPaymentModule;
import pro.obvarel.daemon.references.ReferencesStorage;
import pro.obvarel.daemon.references.ReferencesUpdater;
import pro.obvarel.daemon.references.ReferencesVersionSupplier;
import pro.obvarel.daemon.services.NetworkInterfaceObserver;
import pro.obvarel.daemon.services.PcInfoCollector;
import pro.obvarel.daemon.services.PinCodeCleaner;
import pro.obvarel.daemon.services.Rebooter;
import pro.obvarel.daemon.services.TemperatureReporter;
import pro.obvarel.daemon.services.VpnObserver;
import pro.obvarel.daemon.template.TemplateEngine;
import pro.obvarel.daemon.update.ObvarelUpdater;
import pro.obvarel.daemon.update.UpdateObserver;
import pro.obvarel.daemon.util.DelayCalculator;
import pro.obvarel.daemon.storage.PinCodeStorage;
import pro.obvarel.daemon.web.app.SessionCleanupTask;
import pro.obvarel.daemon.web.app.SessionHolder;
import pro.obvarel.daemon.web.app.SessionHolderImpl;
import pro.obvarel.daemon.web.app.locker.CellProblemHandler;
import pro.obvarel.daemon.web.app.locker.delivery.AppReferenceExtractor;
import pro.obvarel.daemon.web.app.locker.delivery.OnlineReferenceExtractor;
import pro.obvarel.daemon.web.app.locker.delivery.OperationFilter;
import pro.obvarel.daemon.web.app.locker.delivery.client.DeliveryClientHandler;
import pro.obvarel.daemon.web.app.locker.delivery.client.OperationLookup;
import pro.obvarel.daemon.web.app.locker.delivery.client.ShowcaseBuyClientHandler;
import pro.obvarel.daemon.web.app.locker.delivery.client.TransactionLog;
import pro.obvarel.daemon.web.app.locker.delivery.courier.CourierHandler;
import pro.obvarel.daemon.web.app.locker.delivery.load.LoadHandler;
import pro.obvarel.daemon.web.app.locker.luggage.LuggageHandler;
import pro.obvarel.daemon.web.app.locker.rent.RentCourierHandler;
import pro.obvarel.daemon.web.app.locker.pacs.PacsHandler;
import pro.obvarel.daemon.web.app.selfservice.CashPaymentHandler;
import pro.obvarel.daemon.web.app.selfservice.CashlessPaymentHandler;
import pro.obvarel.daemon.web.app.selfservice.PaymentHandler;
import pro.obvarel.daemon.web.app.selfservice.Rollbacker;
import pro.obvarel.daemon.web.core.device.BarcodeOrSmartCardNotifier;
import pro.obvarel.daemon.web.core.device.DeviceInfoNotifier;
import pro.obvarel.daemon.web.core.device.DeviceStateNotifier;
import pro.obvarel.daemon.web.core.device.LockerStatusHandler;
import pro.obvarel.daemon.web.core.device.ScalesNotifier;
import pro.obvarel.daemon.web.core.carddispenser.CardDispenserHandler;
import pro.obvarel.daemon.web.core.emulator.EmulatorHandler;
import pro.obvarel.daemon.web.core.emulator.PosTerminalEmulatorHandler;
import pro.obvarel.daemon.web.core.emulator.PrinterEmulatorHandler;
import pro.obvarel.daemon.web.core.mobile.MobileHandler;
import pro.obvarel.daemon.web.core.print.DocumentPrinterHandler;
import pro.obvarel.daemon.web.core.print.PrinterHandler;
import pro.obvarel.daemon.web.core.docreader.DocumentReaderHandler;
import pro.obvarel.daemon.web.core.session.LocalSessionHandler;
import pro.obvarel.daemon.web.core.session.PostamatSessionReferenceChecker;
import pro.obvarel.daemon.web.core.session.PostamatSessionSrvSender;
import pro.obvarel.daemon.web.core.session.PostamatSessionStateNotifier;
import pro.obvarel.daemon.web.core.session.SessionControlHandler;
import pro.obvarel.daemon.web.core.session.SessionOsTrigger;
import pro.obvarel.daemon.web.core.system.SystemHandler;
import pro.obvarel.daemon.web.core.other.TrackingHandler;
import pro.obvarel.daemon.web.remote.app.staff.RemoteCourierHandler;
import pro.obvarel.daemon.web.remote.session.RemoteSessionHandler;
import pro.obvarel.daemon.web.remote.session.RemoteSessionOpenHandler;
import pro.obvarel.daemon.web.ApiPaths.DeliveryRoutes;
import pro.obvarel.daemon.web.ApiPaths.LuggageRoutes;
import pro.obvarel.daemon.web.ApiPaths.RentRoutes;
import pro.obvarel.daemon.web.ApiPaths.SessionRoutes;
import pro.obvarel.daemon.webserver.PermanentMessageStore;
import pro.obvarel.daemon.webserver.WebServer;
import pro.obvarel.daemon.webserver.handler.HandlerRegistry;
import pro.obvarel.hardware.fiscalizator.FiscalizatorCreatingException;
import pro.obvarel.hardware.fiscalizator.FiscalizatorDevice;
import pro.obvarel.hardware.fiscalizator.ObvarelFiscalizatorFactory;
import pro.obvarel.hardware.signaling.SignallerCreatingException;
import pro.obvarel.hardware.signaling.ObvarelSignallerFactory;
import pro.obvarel.hardware.signaling.SignallerProvider;
import pro.obvarel.storage2.CleanStorageJob;
import pro.obvarel.model.point.info.PointEvent;
import pro.obvarel.model2.ref.OrganizationDto;
import pro.obvarel.model2.ref.PointDto;
import pro.obvarel.platform.OperatingSystem;
import pro.obvarel.platform.ProcessExecutor;
import pro.obvarel.platform.equipment.ObvarelEquipment;
import pro.obvarel.storage.impl.JsonStorage;
import pro.obvarel.storage.StorageVisitor;

import ru.obvarel.hardware.scales.ScalesCreatingException;
import ru.obvarel.hardware.scales.ScalesDriverLoader;
import ru.obvarel.hardware.scales.WeighingDevice;
import ru.torteza.daemon.app.StartupException;
import ru.torteza.daemon.app.AppControl;
import ru.torteza.daemon.diagnostics.ErrorTracker;
import ru.torteza.daemon.files.FileUtils2;
import ru.torteza.daemon.services.LogsCleaner;
import ru.torteza.daemon.services.OpenFileWatcher;
import ru.torteza.daemon.reboot.SafeReboot;
import ru.torteza.hardware.scanner.DocScanner2;
import ru.torteza.hardware.scanner.ScannerCreatingException;
import ru.torteza.hardware.scanner.ScannerDriverProvider;
import ru.torteza.hardware.scanner.factory.ScannerFactoryRegistry;
import ru.torteza.hdw.CreatingException;
import ru.torteza.hdw.HardwareConfig;
import ru.torteza.hdw.dev.Lifecycle;
import ru.torteza.hdw.dev.barcode.BarcodeDeviceHost;
import ru.torteza.hdw.dev.barcode.BarcodeDevices;
import ru.torteza.hdw.dev.cpd.CashDriver;
import ru.torteza.hdw.dev.cpd.CashInDevice;
import ru.torteza.hdw.dev.cpd.CashInFactory;
import ru.torteza.hdw.dev.cpd.DriverControl;
import ru.torteza.hdw.dev.cvd.DispenserHandle;
import ru.torteza.hdw.dev.cvd.machine.DispenserMachine;
import ru.torteza.hdw.dev.cvd.machine.DispenserMachineFactory;
import ru.torteza.hdw.dev.idr.IdReaderRegistry;
import ru.torteza.hdw.dev.idr.PcscReader;
import ru.torteza.hdw.dev.printer.PrinterEventHandler;
import ru.torteza.hdw.dev.printer.PrinterFactory;
import ru.torteza.hdw.dev.printer.driver.PrinterAccess;
import ru.torteza.hdw.dev.printer.document.DocumentPrinterControl;
import ru.torteza.hdw.dev.printer.document.DocumentPrinterCreatingException;
import ru.torteza.hdw.dev.printer.document.DocumentPrinterFactory;
import ru.torteza.hdw.dev.printer.document.PrinterHolder;
import ru.torteza.hdw.dev.printer.kkm.FiscalDocStore;
import ru.torteza.hdw.dev.rfid.RfidDevice;
import ru.torteza.hdw.dev.rfid.RfidDeviceLoader;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.locker2.Job;
import ru.torteza.locker2.LockerCreatingException;
import ru.torteza.locker2.Locker;
import ru.torteza.locker2.LockerFactory;
import ru.torteza.pos.PosDevice;
import ru.torteza.pos.PosFactory;
import ru.torteza.pos.PosHandle;
import ru.torteza.pos.PosTerminal;
import ru.torteza.storage.cash.StoreRegistry;
import ru.torteza.storage.io.DurableSerializator;
import ru.torteza.storage.io.PathLockException;
import ru.torteza.storage.io.StoragePaths;
import ru.torteza.storage.io.WrongPathException;

/**
 * Application control object: start runs the full startup and turns any failure into a
 * StartupException, and exit performs an ordered shutdown that ends in System.exit.
 */
class ObvarelApplication implements AppControl {

    private static final Logger log = LoggerFactory.getLogger(ObvarelApplication.class);

    /**
     * Threads gathered from every driver and worker during startup. None is started until all
     * routes are registered and the web server is running; exit interrupts and joins them in the
     * same order. LinkedList keeps insertion order, so threads start in the order they were added.
     */
    private final List<Thread> threads = new LinkedList<>();
    /**
     * Handed to the WebServer constructor and filled with routes afterwards; every register call
     * happens before webServer.start, so the routes exist before the server takes requests.
     */
    private final HandlerRegistry router = new HandlerRegistry();

    /**
     * The JSON queue storage that error trackers, loggers, handlers and scheduled reporters write
     * into; assigned early in startup and shared by most components.
     */
    private StorageVisitor dataStorage;
    /**
     * Stays null until startup reaches the web-server step; exit checks for null because startup
     * may fail before that point.
     */
    private WebServer webServer;
    /**
     * Wraps the web server and is added as one of its listeners; every DeviceInfoNotifier and
     * DeviceStateNotifier is built on it.
     */
    private PermanentMessageStore webServerHandler;
    /**
     * Assigned only after the web-app routes are registered; the printer, pos and all create
     * helpers call registerListeners on it, so they must run after that assignment.
     */
    private DeviceEventBridge deviceRegistry;
    /**
     * Machine object that receives state from the web socket listener, the web app, the printer
     * and the pos device; createSignaller subscribes a SignallerUpdater to it.
     */
    private Machine hardwareListener;
    /**
     * Session holder for the web app; assigned before any handler or device listener that takes
     * it, and listeners are added to it in several places during startup.
     */
    private SessionHolder webApp;
    /**
     * Kept as a field because the rfid helpers add emulators to it after its route is registered.
     */
    private EmulatorHandler emulatorHandler;

    public ObvarelApplication() {
    }

    @Override
    public void start() throws StartupException {
        try {
            startup();
        } catch (Exception e) {
            log.error("Error on start app", e);
            throw new StartupException(e);
        }
    }

    private void startup() throws Exception {
        // Start time in milliseconds, used only for the duration logged at the end of startup.
        long started = System.currentTimeMillis();
        log.info("====================================================================================");
        // Written before any setup step. It remains the stored exit code unless exit later writes
        // its own value.
        FileUtils2.writeExitCode(100);
        log.info("Start vendord, pid: {}", ProcessHandle.current().pid());
        log.info("Create dirs");
        // The log line presents this as directory creation; data/selfie is only requested here and
        // not used again in this method.
        FileUtils2.getDir("data/selfie");

        // Sets AWT to non-headless before any library that might read the property is loaded.
        System.setProperty("java.awt.headless", "false");

        // Set DNS TTL
        Security.setProperty("networkaddress.cache.ttl", "600");
        Security.setProperty("networkaddress.cache.negative.ttl", "0");

        // The three loaders are scheduled with zero delay on the shared runner instead of being
        // called inline, so startup does not wait for them.
        Services.getAppRunner().schedule(new Loaders.BouncyCastleLoader(), 0L, TimeUnit.MILLISECONDS);
        Services.getAppRunner().schedule(new Loaders.NativeVersionLoader(), 0L, TimeUnit.MILLISECONDS);
        Services.getAppRunner().schedule(new Loaders.SystemPropertiesDumper(), 0L, TimeUnit.MILLISECONDS);
        // The delay for Rebooter comes from DelayCalculator in milliseconds; the daemon keeps
        // running while it waits.
        Services.getAppRunner().schedule(new Rebooter(), DelayCalculator.calculate(7), TimeUnit.MILLISECONDS);

        log.info("This software designed and developed by Example Vendor LLC:");
        log.info("    https://vendor.example/");

        // One watchdog instance is shared: SafeReboot receives it here, and it is added to the web
        // app's session listeners further down.
        SessionWatchdog sessionWatchdog = new SessionWatchdog();
        Services.register(new SafeReboot(this, sessionWatchdog));
        TemplateEngine.addListener(new Listeners.TemplateLogger());

        // Pin codes are kept under data/pincodes. The same storage is cleaned periodically in
        // hours by PinCodeCleaner and registered as a service for other components.
        PinCodeStorage pinCodeStorage = new PinCodeStorage(FileUtils2.getDir("data/pincodes"), 60);
        Services.getAppRunner().schedule(new PinCodeCleaner(pinCodeStorage), 1, 24, TimeUnit.HOURS);
        Services.register(pinCodeStorage);

        // Created before storage and the web server because several later listeners take it as a
        // constructor argument or subscribe it.
        hardwareListener = new Machine();

        log.info("Version:");
        log.info("   Version: {}", BuildInfo.getVersion());
        log.info("   Revision: {}", BuildInfo.getRevision());
        log.info("   Build date: {}", BuildInfo.getBuildDate());
        log.info(" ");
        log.info("Kiosk timezone: {}", TimeZone.getDefault().getID());

        log.info("Create data storage");
        // The queue storage must exist before ErrorTracker, ProcessExecutor and the web socket
        // listener are wired, because they all write into it.
        dataStorage = new JsonStorage(FileUtils2.getDir("data/queue"));
        Services.register(dataStorage);
        // Two separate ErrorTracker classes, one from the daemon package and one from the hardware
        // package, are both routed into the same storage.
        ErrorTracker.setListener(new Listeners.StorageErrorSink(dataStorage));
        ru.torteza.hardware.diagnostics.ErrorTracker.setListener(new Listeners.HardwareLogSink(dataStorage));
        ProcessExecutor.setListener(new Listeners.PlatformLogger());

        log.info("Equipment:");
        // Logs every component that ObvarelEquipment reports, followed by its checksum, to record
        // the device configuration at each start.
        for (ObvarelEquipment.Component component : ObvarelEquipment.Component.values()) {
            log.info("    {}: {}", component, ObvarelEquipment.getComponentValue(component));
        }
        log.info("    ConfigurationID: {}", ObvarelEquipment.getChecksum());
        log.info(" ");

        // The cast to the com.sun.management interface gives access to physical memory and swap
        // size, which the java.lang.management interface does not expose.
        OperatingSystemMXBean osmxb = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        log.info("Terminal environment:");
        log.info("   Hardware lib version  : {}", HardwareConfig.getVersion());
        log.info("   Java version          : {}", System.getProperty("java.version"));
        log.info("   Locale                : {}", Locale.getDefault());
        log.info("   OS version            : {} {}", System.getProperty("os.name"), System.getProperty("os.version"));
        log.info("   Arch                  : '{}'", System.getProperty("os.arch"));
        log.info("   Word size             : '{}'", System.getProperty("sun.arch.data.model"));
        log.info("   Home dir              : {}", FileUtils2.getWorkDir().getAbsolutePath());
        // Bytes are divided by 1024 twice to give megabytes; for example 536870912 becomes 512.
        log.info("   Max java memory       : {} Mb", Runtime.getRuntime().maxMemory() / 1024 / 1024);
        log.info("   Total pc memory       : {} Mb", osmxb.getTotalPhysicalMemorySize() / 1024 / 1024);
        log.info("   Total swap memory     : {} Mb", osmxb.getTotalSwapSpaceSize() / 1024 / 1024);
        // Catches Throwable rather than Exception, so errors such as a failed native link in
        // SerialPort also fall back to n/a and startup continues.
        try {
            log.info("   Commlogic version     : {}/{}", SerialPort.getVersion(), SerialPort.getNativeVersion());
        } catch (Throwable e) {
            log.info("   Commlogic version     : n/a");
        }
        log.info(" ");


        // Loaded before the client is built because the result is passed to ClientFactory. It may
        // be null, and loading it may also set JVM-wide proxy system properties.
        ProxySettings proxy = loadProxySettings();

        log.info("Try to create web-server");
        // The server is only constructed on port 7171 here; it does not start until every route
        // below has been registered.
        webServer = new WebServer(7171, router);
        webServerHandler = new PermanentMessageStore(webServer);

        // webServerHandler is registered as a listener of the same server it wraps, so server
        // events reach the store that the device notifiers use.
        webServer.addListener(webServerHandler);
        webServer.addListener(new Listeners.WebSocketStateHandler(hardwareListener, dataStorage));
        log.info("Success!");

        log.info("Create references storage");
        // The references storage takes the web server and data/refs. The immediate getReferences
        // call loads them now, so a load failure stops startup here.
        ReferencesStorage references = new ReferencesStorage(webServer, FileUtils2.getDir("data/refs"));
        Services.register(references);
        log.info("Try to load references");
        references.getReferences();
        log.info("Success!\n");

        // Runs after references load because the receipt URL builder it may register needs the
        // references.
        loadSystemConfig(references);

        // sequence generators
        Services.register(new DocumentNumberGenerator(
                FileUtils2.getFile("data/seq", "txn"),
                new PointIdSupplier(references)));

        // Machine ids use their own sequence file, data/seq/mch, with the fixed argument A.
        Services.register(new MachineIdGenerator(FileUtils2.getFile("data/seq", "mch"), "A"));

        // references info
        log.info("Point info:");
        // Point or organization can be null when references lack them; the log then shows ???
        // instead of throwing.
        PointDto p = references.getReferences().getPoint();
        log.info("   Point id: {}", p != null ? p.getId() : "???");
        OrganizationDto org = references.getReferences().getOrganization();
        log.info("   Organization Id: {}", org != null ? org.getId() : "???");
        log.info("\n");

        ObvarelUpdater.setReferences(references);

        log.info("Try to create server api");
        ReferencesVersionSupplier referencesVersionSupplier = new ReferencesVersionSupplier(references);
        // The client is built from the conf directory, the proxy (possibly null), a supplier of
        // the current references version and the device id.
        BoxBotClient client = ClientFactory.createClient(
                FileUtils2.getDir("conf"),
                proxy,
                referencesVersionSupplier,
                DeviceIdFactory.create()
        );
        Services.register(client);
        log.info("Success, add listeners");

        // Status listeners get every client status change; VpnObserver and UpdateObserver are both
        // attached before the agent starts polling.
        client.addStatusListener(new VpnObserver());
        client.addStatusListener(new UpdateObserver());
        log.info("Success, try to create storage agent");
        // The agent moves data between dataStorage and the client at the configured connection
        // interval. Its thread is only queued here and started with the others at the end of
        // startup.
        StorageAgent agent = new StorageAgent(dataStorage, client, referencesVersionSupplier, AppConfig.getConnectionInterval());
        threads.add(new Thread(agent, "vendor.example@agent"));

        // The agent fans out to several listeners: ReferencesUpdater here, the command extractor
        // below, and the locker light updater when a locker exists.
        agent.addListener(new ReferencesUpdater(references));
        log.info("Success!\n");

        log.info("Try to create command launcher");
        // Commands pulled out by CommandExtractor from agent data are passed to this launcher,
        // which runs on its own queued thread and uses dataStorage.
        CommandLauncher cmdRunner = new CommandLauncher(dataStorage);
        agent.addListener(new CommandExtractor(cmdRunner));
        threads.add(new Thread(cmdRunner, "vendor.example@cmd-runner"));
        log.info("Success!\n");

        // init web-app handlers
        webApp = new SessionHolderImpl(references);
        webApp.addListener(hardwareListener);
        webApp.addListener(sessionWatchdog);
        webApp.addListener(new Rollbacker());

        // One handler instance serves open, duplicate and reset, so these three routes share its
        // state.
        SessionControlHandler sessionControlHandler = new SessionControlHandler(webApp, webServer);
        router.register(SessionRoutes.OPEN, sessionControlHandler);
        router.register(SessionRoutes.DUPLICATE, sessionControlHandler);
        router.register(SessionRoutes.RESET, sessionControlHandler);

        router.register(SessionRoutes.BASE, new LocalSessionHandler(webApp, webServer));
        // SystemHandler receives the Machine and storage, so its route can reach machine state and
        // stored data.
        router.register(SystemHandler.basePath, new SystemHandler(webServer, hardwareListener, dataStorage));
        router.register("/obvarel/local/mobile", new MobileHandler(webServer, webApp, references));
        emulatorHandler = new EmulatorHandler(webServer);
        router.register("/obvarel/local/emulator", emulatorHandler);

        // From here on deviceRegistry is non-null, which the printer block and all create helpers
        // rely on.
        deviceRegistry = new DeviceEventBridge(dataStorage);

        // ======================================================
        // add printer
        PrinterEventHandler defaultPrinter = null;
        log.info("Try to create printer driver");

        File printerConfig = FileUtils2.getFile("conf", "printer.properties");
        // The file must be readable and longer than 10 bytes; an empty or 8-byte file counts as no
        // printer and takes the else branch.
        if (printerConfig.canRead() && printerConfig.length() > 10) {
            PrinterAccess printerAccess = PrinterFactory.createFromFile(printerConfig, LoggerFactory.getLogger("printer"));
            // The printer emulator route is registered only when getDevice returns a device.
            Lifecycle printerEmulator = printerAccess.getDevice();
            // The printer emulator route exists only when getDevice() returns a device.
            if (printerEmulator != null) {
                router.register("/obvarel/local/emulator/printer",
                        new PrinterEmulatorHandler(webServer, printerEmulator));
            }
            defaultPrinter = printerAccess.getPrinter();
            // Info and state events go to the web notifiers and, through the bridge, to storage;
            // the Machine also follows printer state.
            defaultPrinter.addInfoListener(new DeviceInfoNotifier(webServerHandler));
            defaultPrinter.addStateListener(new DeviceStateNotifier(webServerHandler));
            deviceRegistry.registerListeners(defaultPrinter);
            defaultPrinter.addStateListener(hardwareListener);
            threads.addAll(printerAccess.getThreads());
            Services.register(defaultPrinter);

            // The day-close runner, business-day policy, fiscal document store and kkm route are
            // set up only when getPrinterClass() returns 2.
            if (defaultPrinter.getPrinterClass() == 2) {
                // add day-close
                log.info("Schedule 'close business day' procedure ");
                // Queued thread that runs KkmDayCloseAction through PeriodicalRunner, with
                // data/timestamp as its directory. The pos day-close runner below is given the
                // same directory.
                threads.add(new Thread(
                        new PeriodicalRunner(
                                new KkmDayCloseAction(defaultPrinter, references),
                                FileUtils2.getDir("data/timestamp")),
                        "kkm@daycloser"));
                // add business day policy
                printerAccess.getFiscalDriver().setControl(new BusinessDayPolicy(references));
                // The fiscal driver receives the business-day policy and a document store under
                // data/fiscal before any thread starts, so both are in place for its first
                // operation.
                printerAccess.getFiscalDriver().setStore(new FiscalDocStore(FileUtils2.getDir("data/fiscal")));

                log.info("Add kkm handler");
                router.register("/obvarel/local/system/device/kkm", new KkmHandler(webServer, defaultPrinter));
            }

            // The main printer route is registered for every printer class, not just the fiscal
            // one.
            PrinterHandler printerHandler = new PrinterHandler(webServer, defaultPrinter);
            router.register("/obvarel/local/printer/main", printerHandler);

            log.info("    Done!\n");
        } else {
            log.info("Printer config is not found. Skip\n");
        }

        // ======================================================
        // добавляем pos-терминал
        PosDevice posTerminalDevice;

        log.info("Try to create pos driver");

        // Unlike the printer, the pos device is created unconditionally without a file check, and
        // the code below uses posHandle and its pos without null checks.
        PosHandle posHandle = PosFactory.createDevice(
                FileUtils2.getFile("conf", "pos.properties"),
                FileUtils2.getDir("data/pos"));

        // The pos emulator route exists only when getHardware returns a device.
        Lifecycle posEmulator = posHandle.getHardware();
        if (posEmulator != null) {
            router.register("/obvarel/local/emulator/posterminal",
                    new PosTerminalEmulatorHandler(webServer, posEmulator));
        }

        log.info("Done, thread count: {}", posHandle.getWorkerThreads().size());
        posTerminalDevice = posHandle.getPos();
        // The pos device is wired like the printer: the bridge, the Machine and both web notifiers
        // receive its events.
        deviceRegistry.registerListeners(posTerminalDevice);
        posTerminalDevice.addStateListener(hardwareListener);
        posTerminalDevice.addInfoListener(new DeviceInfoNotifier(webServerHandler));
        posTerminalDevice.addStateListener(new DeviceStateNotifier(webServerHandler));
        threads.addAll(posHandle.getWorkerThreads());
        Services.register(posTerminalDevice);

        // A null terminal skips the day-close sender, the pos day-close thread and the pos route,
        // but the activity listener below is still attached to the device.
        PosTerminal terminal = posTerminalDevice.getTerminal();
        if (terminal != null) {
            log.info("Add close day sender");
            // The callback gives PosDayCloserSender access to the device and storage, so day-close
            // results from the terminal are written to dataStorage.
            terminal.registerCallback(new PosDayCloserSender(posTerminalDevice, dataStorage));

            log.info("Schedule 'close business day' procedure ");
            threads.add(new Thread(
                    new PeriodicalRunner(
                            new PosDayCloseAction(terminal, references),
                            FileUtils2.getDir("data/timestamp")),
                    "pos@daycloser"));

            log.info("Add pos-terminal handler");
            // The pos handler receives defaultPrinter, which is null when no printer was
            // configured.
            router.register("/obvarel/local/system/device/pos",
                    new PosTerminalHandler(webServer, terminal, defaultPrinter));
        }

        log.info("Add pos activity listener");
        // One PosResultHandler instance is used for both events and results, so both reach the
        // same web app session holder.
        Listeners.PosResultHandler posActivityListener = new Listeners.PosResultHandler(webApp);
        posTerminalDevice.setEventListener(posActivityListener);
        posTerminalDevice.setResultListener(posActivityListener);

        log.info("Success!\n");


        // The SBP module talks to the server through the client; cancellations go to a handler
        // that writes to storage.
        SbpPaymentModule sbpModule = new SbpPaymentModule(client);
        sbpModule.setCancelListener(new Listeners.SbpPaymentHandler(dataStorage));

        // One payment module combining the pos device, SBP, the printer (possibly null) and the
        // web server is shared by the luggage, delivery, showcase and cashless routes.
        PaymentModule paymentModule = new PaymentModule(posTerminalDevice, sbpModule, defaultPrinter, webServer);

        File lockerConfig = FileUtils2.getFile("conf", "locker.properties");
        // Only isFile is checked here, with no minimum length, unlike the other device configs.
        if (lockerConfig.isFile()) {
            log.info("Try to create locker driver");
            // LockerCreatingException is caught and logged, so startup continues without any
            // locker routes or postamat listeners; other exceptions still propagate out of
            // startup.
            try {
                Locker lockerHolder = LockerFactory.create(lockerConfig);
                log.info("Done, thread count: {}", lockerHolder.getThreads().size());
                Job job = lockerHolder.getJob();

                // Line and controller state changes of the locker job are written to storage
                // through the two loggers.
                job.addLinesStateListener(new Listeners.ControllerLinesLogger(dataStorage));
                job.addControllerStateListener(new Listeners.ControllerStateLogger(dataStorage));
                threads.addAll(lockerHolder.getThreads());
                Services.register(job);

                // The light updater is added only when the job has a listener; it then reacts to
                // agent data together with the references.
                if (job.getJobListener() != null) {
                    log.info("Add locker light updater");
                    agent.addListener(new LockerLightUpdater(job.getJobListener(), references));
                }

                // Session cleanup is scheduled only when a locker exists, on the shared runner,
                // with arguments 10 and 1 in seconds.
                Services.getAppRunner().schedule(new SessionCleanupTask(webApp), 10, 1, TimeUnit.SECONDS);

                // These four session listeners are added after the Machine, watchdog and
                // Rollbacker, so for each session event they are appended after those earlier
                // ones.
                PostamatSessionStateNotifier listener = new PostamatSessionStateNotifier(webServer);
                webApp.addListener(listener);
                webApp.addListener(new PostamatSessionReferenceChecker(dataStorage));
                webApp.addListener(new PostamatSessionSrvSender(dataStorage));
                webApp.addListener(new SessionOsTrigger());

                router.register(LuggageRoutes.BASE, new LuggageHandler(webApp, paymentModule, webServer));

                router.register(RentRoutes.BASE, new RentCourierHandler(webApp, webServer, job, dataStorage));
                router.register(DeliveryRoutes.BASE, new LoadHandler(webApp, webServer, job, dataStorage));
                // One RemoteSessionOpenHandler serves both the version and the v1 open routes.
                RemoteSessionOpenHandler remoteSessionHandler = new RemoteSessionOpenHandler(webApp, webServer, references);
                router.register("/obvarel/remote/session/version", remoteSessionHandler);
                router.register("/obvarel/remote/session/v1/open", remoteSessionHandler);
                router.register("/obvarel/remote/session", new RemoteSessionHandler(webApp, webServer, references));

                // One transaction log under data/postamat/tslog is shared by the operation filter,
                // the delivery handler and the showcase handler.
                TransactionLog tsLog = new TransactionLog(FileUtils2.getDir("data/postamat/tslog"));
                OperationFilter operationFilter = new OperationFilter(tsLog);
                // AppConfig selects online lookup through the server client or local lookup from
                // references; both go through the same OperationFilter.
                OperationLookup operationLookup =
                        AppConfig.isDeliverySearchOnline()
                                ? new OnlineReferenceExtractor(client, operationFilter)
                                : new AppReferenceExtractor(references, operationFilter);

                router.register("/obvarel/local/app/locker/delivery", new DeliveryClientHandler(
                        webApp, webServer, references, job, tsLog, dataStorage, paymentModule, operationLookup));

                router.register("/obvarel/local/app/locker/showcase", new ShowcaseBuyClientHandler(
                        webApp, webServer, references, job, paymentModule, tsLog, dataStorage));

                router.register("/obvarel/remote/app/locker/delivery/courier", new RemoteCourierHandler(
                        webApp, webServer, references, job));

                router.register("/obvarel/local/system/device/locker", new LockerStatusHandler(webServer, job, references));
                router.register("/obvarel/local/app/locker/courier", new CourierHandler(webApp, webServer, job, dataStorage));
                router.register("/obvarel/local/app/locker", new CellProblemHandler(webApp, webServer, dataStorage));
                router.register(PacsHandler.route, new PacsHandler(webApp, webServer, job, dataStorage));
                router.register("/obvarel/local/locker/tracking", new TrackingHandler(webServer, dataStorage));

                log.info("Success!\n");

            } catch (LockerCreatingException e) {
                log.error("Can't create locker", e);
            }
        }

        // Each helper returns quietly when its config file is missing, but a creation exception
        // thrown by any helper ends startup through start. Bill validator, barcode, PC/SC and
        // scales come first, so routes registered there exist before the payment routes below.
        createBillValidator();
        createBarcodeReaders();
        createPcscDriver();
        createScales();
        createSignaller();
        createCardDispenser();
        createFiscalizator();
        createDocumentPrinter();
        createDocumentReader();
        createRfidReader();

        log.info("Try to create payment module");
        // Both payment routes are registered whether or not a locker or cash device exists; the
        // cashless one uses the shared payment module.
        router.register(PaymentHandler.basePath, new PaymentHandler(webApp, webServer));
        router.register(CashlessPaymentHandler.basePath,
                new CashlessPaymentHandler(webApp, webServer, paymentModule, dataStorage)
        );

        log.info("Done! Try to start web-server");
        // Started only after every route is registered, so no request can arrive for a route that
        // does not exist yet.
        webServer.start();
        log.info("Web-server start successfully\n");
        log.info("------------------------------------------------------------------------------------");
        log.info("Run threads");
        // Threads start in insertion order: agent, command runner, printer and pos workers,
        // day-close runners, locker, then the helper devices.
        for (Thread t : threads) {
            log.info("   {}", t.getName());
            t.start();
        }

        log.info("Schedule services");
        OpenFileWatcher.schedule(Services.getAppRunner());
        // LogsCleaner receives 90 and the logs directory and runs once after 30 minutes;
        // PcInfoCollector runs once after 3 seconds.
        Services.getAppRunner().schedule(new LogsCleaner(90, FileUtils2.getDir("logs")), 30, TimeUnit.MINUTES);
        Services.getAppRunner().schedule(new PcInfoCollector(dataStorage), 3, TimeUnit.SECONDS);

        // Network interfaces are checked periodically on the runner, with arguments 5 and 15 in
        // seconds, and results go to storage.
        Services.getAppRunner().schedule(new NetworkInterfaceObserver(dataStorage), 5, 15, TimeUnit.SECONDS);

        // Video storage cleanup and CPU temperature reporting are scheduled only on Linux, each
        // under its own check.
        if (OperatingSystem.getType() == OperatingSystem.Type.LINUX) {
            Services.getAppRunner().schedule(
                    new CleanStorageJob(Paths.get("/videostorage")), 3, 5, TimeUnit.MINUTES
            );
        }

        if (OperatingSystem.getType() == OperatingSystem.Type.LINUX) {
            log.info("Add CPU temp checker");
            Services.getAppRunner().schedule(new TemperatureReporter(dataStorage), 30, 30, TimeUnit.SECONDS);
        }


        // Passes 300 to ObvarelUpdater.retryAfter once the rest of startup is done.
        ObvarelUpdater.retryAfter(300);

        // A PointEvent is written to storage as the last step of startup, so it is queued only
        // after all wiring has succeeded.
        dataStorage.visit(new PointEvent(10, "-"));

        log.info("Done, start duration: {}ms", (System.currentTimeMillis() - started));
    }

    @Override
    public void exit(int exitCode) {
        log.info("----------------------------------------");
        log.info("Stop application with code: {}", exitCode);

        // webServer is null when startup failed before creating it, so it is stopped only when
        // present.
        if (webServer != null) {
            log.info("Try to stop web-server");
            webServer.stop();
            log.info("Done!");
        }

        {
            // SystemHalter gets the exit code; as a daemon thread it never keeps the JVM alive on
            // its own and is started before the shutdown steps that may block.
            Thread halter = new Thread(new SystemHalter(exitCode), "VendorHalter");
            halter.setDaemon(true);
            halter.start();
        }

        {
            // SystemKiller is likewise a daemon thread started before the blocking joins below.
            Thread killer = new Thread(new SystemKiller(), "VendorKiller");
            killer.setDaemon(true);
            killer.start();
        }

        log.info("Stop scheduler");
        // The scheduler is shut down before worker threads are interrupted, so scheduled tasks
        // stop being triggered during thread shutdown.
        Services.getAppRunner().shutdown();

        // Every thread is interrupted first and only then joined, so their shutdowns overlap
        // instead of running one after another.
        threads.forEach(t -> {
            log.info("Stop thread: {}", t.getName());
            t.interrupt();
        });

        threads.forEach(t -> {
            try {
                log.info("Waiting for completion: {}", t.getName());
                // Each join waits at most 1000 ms; if 5 threads all ignore the interrupt, this
                // loop waits about 5 seconds and then continues.
                t.join(1000L);
                log.info("Completed");
            } catch (InterruptedException e) {
                // An interrupted join is only logged, and the loop moves on to the next thread.
                log.error("Error at the completion the thread {}, {}", t.getName(), e.getMessage());
            }
        });

        log.info("{}", "------------------------------------------------------------------------------------");
        log.info("Another threads:");

        // This local threads is the JVM-wide set of live threads from getAllStackTraces, not the
        // field, and is used only for the daemon and non-daemon lists in the log.
        Set<Thread> threads = Thread.getAllStackTraces().keySet();

        log.info("    Daemon:");
        for (Thread t : threads) {
            if (t.isAlive() && t.isDaemon()) {
                log.info("        {}", t.getName());
            }
        }

        log.info("    Non-daemon:");
        for (Thread t : threads) {
            if (t.isAlive() && !t.isDaemon()) {
                log.info("        {}", t.getName());
            }
        }

        log.info("{}", "----------------------------------------");
        log.info("Write exit code {}", exitCode);
        // The real exit code replaces the one written at the start of startup before the JVM is
        // terminated.
        FileUtils2.writeExitCode(exitCode);
        log.info("System exit");
        System.exit(exitCode);
        log.info("Done");

    }

    private void createCardDispenser() throws CreatingException {
        // The card dispenser is configured from YAML rather than a properties file, with the same
        // greater-than-10-bytes rule.
        File conf = FileUtils2.getFile("conf", "card-dispenser.yml");
        log.info("Try to create card dispenser by config: {}", conf);

        if (conf.exists() && conf.length() > 10) {
            DispenserMachine machine = DispenserMachineFactory.loadMachine(conf);

            // Barcode scanners on the dispenser machine are optional and skipped when null;
            // drivers are iterated without a null check.
            if (machine.getBarcodeScanners() != null) {
                for (BarcodeDeviceHost barcodeHost : machine.getBarcodeScanners()) {
                    deviceRegistry.registerListeners(barcodeHost.getSource());
                    threads.addAll(barcodeHost.getThreads());
                }
            }

            for (DispenserHandle dispenserHandle : machine.getDrivers()) {
                deviceRegistry.registerListeners(dispenserHandle.getDispenser());
                threads.addAll(dispenserHandle.getThreads());
            }

            // The handler gets the whole machine, so one route serves every dispenser it contains.
            CardDispenserHandler cardDispenserHandler = new CardDispenserHandler(webServer, machine);
            router.register("/obvarel/local/card-dispenser", cardDispenserHandler);

        } else {
            log.info("    Device is missing or not configured\n");
        }
    }

    private void createBarcodeReaders() throws CreatingException {
        // Up to three readers with indices 0, 1 and 2, each from its own file; a missing file
        // skips only that reader.
        createBarcodeReader(FileUtils2.getFile("conf", "barcode.properties"), 0);
        createBarcodeReader(FileUtils2.getFile("conf", "barcode1.properties"), 1);
        createBarcodeReader(FileUtils2.getFile("conf", "barcode2.properties"), 2);
    }

    private void createBarcodeReader(File conf, int num) throws CreatingException {
        log.info("Try to create barcode by config: {}", conf);

        if (conf.exists() && conf.length() > 10) {

            // The index is passed to the factory along with the file, so each reader is created
            // with its own index.
            BarcodeDeviceHost barcodeHost = BarcodeDevices.createFromFile(conf, num, LoggerFactory.getLogger("barcode"));

            deviceRegistry.registerListeners(barcodeHost.getSource());
            barcodeHost.getSource().addInfoListener(new DeviceInfoNotifier(webServerHandler));
            barcodeHost.getSource().addStateListener(new DeviceStateNotifier(webServerHandler));
            threads.addAll(barcodeHost.getThreads());

            log.info("Success!\n");
        } else {
            log.info("Device is missing or not configured\n");
        }
    }

    private void createPcscDriver() {
        log.info("Create PC/SC driver");
        // Always created, with no config file. It is only a queued thread plus two static
        // listeners on IdReaderRegistry: the web notifier and an identifier handler that reaches
        // the session holder.
        PcscReader pcscReader = new PcscReader();
        threads.add(new Thread(pcscReader, "dev(pc/sc)"));
        IdReaderRegistry.addListener(new BarcodeOrSmartCardNotifier(webServer));
        IdReaderRegistry.addListener(new Listeners.IdentifierHandler(webApp));
    }

    private void createScales() throws ScalesCreatingException {
        log.info("Try to create scales");
        File conf = FileUtils2.getFile("conf", "scales.properties");
        if (conf.exists() && conf.length() > 10) {
            // Scales events go to the bridge, the web notifiers and ScalesNotifier, which sends
            // weight events to the web server.
            WeighingDevice scalesHolder = ScalesDriverLoader.createFromFile(conf);

            deviceRegistry.registerListeners(scalesHolder.getEventSource());
            scalesHolder.getEventSource().addInfoListener(new DeviceInfoNotifier(webServerHandler));
            scalesHolder.getEventSource().addStateListener(new DeviceStateNotifier(webServerHandler));
            scalesHolder.getEventSource().addListener(new ScalesNotifier(webServer));
            threads.addAll(scalesHolder.getThreads());
            log.info("Success!\n");
        } else {
            log.info("Device is missing or not configured\n");
        }
    }

    private void createSignaller() throws SignallerCreatingException {
        log.info("Try to create signaller");
        File conf = FileUtils2.getFile("conf", "signaller.properties");
        if (conf.exists() && conf.length() > 10) {
            SignallerProvider signallerHolder = ObvarelSignallerFactory.createFromFile(conf);
            deviceRegistry.registerListeners(signallerHolder.getSignaller());
            signallerHolder.getSignaller().addInfoListener(new DeviceInfoNotifier(webServerHandler));
            signallerHolder.getSignaller().addStateListener(new DeviceStateNotifier(webServerHandler));
            threads.addAll(signallerHolder.getThreads());

            // SignallerUpdater is subscribed to the Machine, so machine state collected from the
            // printer, pos and web app drives the signaller.
            hardwareListener.addListener(new SignallerUpdater(signallerHolder.getSignaller()));
            log.info("Success!\n");
        } else {
            log.info("Device is missing or not configured\n");
        }
    }

    /**
     * The cash payment route and CashAcceptorDisabler exist only when cashin.properties is
     * present. The cash storage is registered under the driver's device class.
     */
    private void createBillValidator() throws CreatingException, WrongPathException, PathLockException {
        log.info("Try to create bill validator");
        File conf = FileUtils2.getFile("conf", "cashin.properties");
        if (conf.exists() && conf.length() > 10) {

            // Cash state is persisted through a durable serializer whose files live under
            // data/cash.
            CashDriver bvrHolder = CashInFactory.create(conf,
                    new DurableSerializator(
                            new StoragePaths(
                                    FileUtils2.getDir("data/cash").getAbsolutePath(),
                                    "bvr.0{0}"
                            )
                    )
            );
            log.info("Driver constructed");
            CashInDevice cashIn = bvrHolder.getDevice();
            // The cash payment route gets its own CashPaymentModule bound to this acceptor,
            // separate from the shared payment module.
            router.register(CashPaymentHandler.basePath, new CashPaymentHandler(webApp, webServer,
                    new CashPaymentModule(cashIn, webServer), dataStorage));
            Services.register(cashIn);

            deviceRegistry.registerListeners(cashIn);
            cashIn.addInfoListener(new DeviceInfoNotifier(webServerHandler));
            cashIn.addStateListener(new DeviceStateNotifier(webServerHandler));

            // The storage is registered under the device class taken from the device id, so it is
            // found by class in StoreRegistry.
            StoreRegistry.register(cashIn.getDeviceId().getDeviceClass(), cashIn.getStorage());
            threads.addAll(bvrHolder.getThreads());

            // CashAcceptorDisabler is added as a web app session listener bound to the cash-in
            // device.
            webApp.addListener(new CashAcceptorDisabler(cashIn));

            // create placeholder
            CollectionProcessor placeHolderControlHandler = new CollectionProcessor();
            // The same CollectionProcessor is shared by the cash-in listener and the cash device
            // route.
            cashIn.addStateListener(new CollectionStateListener(placeHolderControlHandler));

            // The cash device route and the cash-in state listener hold the same
            // CollectionProcessor.
            CashHandler bvrHandler = new CashHandler(webServer, placeHolderControlHandler);
            router.register("/obvarel/local/system/device/cash", bvrHandler);

            // create emulator
            DriverControl driverControl = bvrHolder.getDriverControl();
            // The emulator route exists only when the driver exposes a DriverControl.
            if (driverControl != null) {
                log.info("Create bvr emulator");
                router.register("/obvarel/local/system/device/cash/emulator", new CashEmulationHandler(webServer, driverControl));
            }

            log.info("    Done!");
        } else {
            log.info("Device is missing or not configured");
        }
    }

    private void createFiscalizator() throws FiscalizatorCreatingException {
        log.info("Try to create fiscalizator");
        File conf = FileUtils2.getFile("conf", "fiscalizator.properties");
        if (conf.exists() && conf.length() > 10) {
            // The fiscalizator driver is wired like other devices and also registered as a service
            // so other components can look it up.
            FiscalizatorDevice fiscalizatorHolder = ObvarelFiscalizatorFactory.create(conf);
            deviceRegistry.registerListeners(fiscalizatorHolder.getDriver());
            fiscalizatorHolder.getDriver().addInfoListener(new DeviceInfoNotifier(webServerHandler));
            fiscalizatorHolder.getDriver().addStateListener(new DeviceStateNotifier(webServerHandler));
            threads.addAll(fiscalizatorHolder.getThreads());

            Services.register(fiscalizatorHolder.getDriver());
            log.info("Success!\n");
        } else {
            log.info("Device is missing or not configured\n");
        }
    }

    private void createDocumentPrinter() throws DocumentPrinterCreatingException {
        log.info("Try to create document printer");

        File configFile = FileUtils2.getFile("conf", "documentprn.properties");
        if (configFile.exists() && configFile.length() > 10) {
            log.info("Try to create document printer");
            // Document printer state includes a counter file in data/docprn next to the driver
            // config.
            PrinterHolder printerHolder = DocumentPrinterFactory.create(configFile, FileUtils2.getFile("data/docprn/", "counter"));
            DocumentPrinterControl documentPrinter = printerHolder.getPrinter();
            deviceRegistry.registerListeners(documentPrinter);
            printerHolder.getPrinter().addInfoListener(new DeviceInfoNotifier(webServerHandler));
            printerHolder.getPrinter().addStateListener(new DeviceStateNotifier(webServerHandler));
            threads.addAll(printerHolder.getThreads());
            router.register("/obvarel/local/printer/document", new DocumentPrinterHandler(webServer, printerHolder.getPrinter()));

        } else {
            log.info("Device is missing or not configured\n");
        }
    }

    private void createDocumentReader() throws ScannerCreatingException {
        log.info("Try to create document reader");
        File configFile = FileUtils2.getFile("conf", "doc-reader.properties");
        // This check accepts files longer than 5 bytes, unlike the 10-byte rule elsewhere, so an
        // 8-byte doc-reader.properties is loaded.
        if (configFile.exists() && configFile.length() > 5) {
            log.info("Try to create document reader");
            // Scanner data lives under data/doc-reader; the registry selects a driver from the
            // config file.
            ScannerDriverProvider scannerProvider = ScannerFactoryRegistry.createFromFile(configFile, FileUtils2.getDir("data/doc-reader/"));
            log.info("Done, thread count: {}", scannerProvider.getThreads().size());
            DocScanner2 docScanner = scannerProvider.getScanner();
            docScanner.addInfoListener(new DeviceInfoNotifier(webServerHandler));
            docScanner.addStateListener(new DeviceStateNotifier(webServerHandler));

            deviceRegistry.registerListeners(docScanner);
            threads.addAll(scannerProvider.getThreads());
            router.register("/obvarel/local/reader", new DocumentReaderHandler(webServer, docScanner));
        } else {
            log.info("Device is missing or not configured\n");
        }
    }

    private void createRfidReader() throws CreatingException {
        // The YAML config takes priority; the older properties file is read only when rfid.yml is
        // missing or 10 bytes or shorter.
        if (!createNewRfidReader()) {
            createOldRfidReader();
        }
    }

    /**
     * Returns true whenever rfid.yml qualifies, even if it yields zero devices, and in that case
     * the properties file is not tried.
     */
    private boolean createNewRfidReader() throws CreatingException {
        log.info("Try to create rfid reader[new]");
        File configFile = FileUtils2.getFile("conf", "rfid.yml");
        if (configFile.exists() && configFile.length() > 10) {
            log.info("Try to create drivers");
            List<RfidDevice> rfid = RfidDeviceLoader.loadYaml(configFile);
            log.info("Drivers count: {}", rfid.size());

            for (RfidDevice rfidDevice : rfid) {
                log.info("{}", rfidDevice.getThreads().size());
                threads.addAll(rfidDevice.getThreads());

                // add drivers
                deviceRegistry.registerListeners(rfidDevice.getControl());

                if (rfidDevice.getInfo() != null) {
                    // Each device that exposes info is added as an emulator under the key rfid, so
                    // several devices all use that same key.
                    emulatorHandler.addEmulator("rfid", rfidDevice.getInfo());
                }
            }
            return true;
        } else {
            log.info("Device is missing or not configured\n");
            return false;
        }
    }

    private void createOldRfidReader() throws CreatingException {
        log.info("Try to create rfid reader[old]");
        File configFile = FileUtils2.getFile("conf", "rfid.properties");
        if (configFile.exists() && configFile.length() > 10) {
            log.info("Try to create drivers");
            // Same wiring as the YAML path; only the loader method for the properties format
            // differs.
            List<RfidDevice> rfid = RfidDeviceLoader.loadProperties(configFile);
            log.info("Drivers count: {}", rfid.size());

            for (RfidDevice rfidDevice : rfid) {
                log.info("{}", rfidDevice.getThreads().size());
                threads.addAll(rfidDevice.getThreads());

                // add drivers
                deviceRegistry.registerListeners(rfidDevice.getControl());

                if (rfidDevice.getInfo() != null) {
                    emulatorHandler.addEmulator("rfid", rfidDevice.getInfo());
                }
            }
        } else {
            log.info("Device is missing or not configured\n");
        }
    }

    /**
     * Only existence is checked here, with no length limit. An empty YAML file loads as null, and
     * the null checks below then register nothing.
     */
    private void loadSystemConfig(ReferencesStorage refs) throws IOException {
        File conf = FileUtils2.getFile("conf", "system.yml");
        log.info("System config");
        log.info("    Load from path: {}", conf);

        if (conf.exists()) {
            try (FileInputStream fis = new FileInputStream(conf)) {
                Yaml yaml = new Yaml(new Constructor(SystemConfig.class));
                SystemConfig config = yaml.load(fis);
                log.info("Config: {}", config);

                SystemServices services = config != null ? config.getServices() : null;

                if (services != null) {
                    // A StaticUrlBuilder is registered only when the receipt value is non-null and
                    // not blank; a whitespace-only value is skipped.
                    if (services.getReceipt() != null && !services.getReceipt().isBlank()) {
                        log.info("Create sale url generator");
                        Services.register(
                                new StaticUrlBuilder(services.getReceipt(), refs)
                        );
                    }
                }
                log.info("Success!");
            }
        } else {
            log.info("    File not exists");
        }
        log.info("\n");
    }

    private ProxySettings loadProxySettings() throws IOException {
        File conf = FileUtils2.getFile("conf", "conn-proxy.yml");
        log.info("Proxy settings");
        log.info("    Wiki: https://wiki.vendor.example/ru/machine/connection#proxy");
        log.info("    Load from path: {}", conf);

        // Without a qualifying file the method returns null and the client is built with no proxy.
        if (conf.exists() && conf.length() > 10) {
            try (FileInputStream fis = new FileInputStream(conf)) {
                Yaml yaml = new Yaml(new Constructor(ProxyConfig.class));
                ProxyConfig config = yaml.load(fis);
                log.info("Config: {}", config);

                // A file that parses to null, for example one holding only comments, gives no
                // proxy.
                return config != null ? applyProxyConfig(config) : null;
            }
        } else {
            log.info("\n");
            return null;
        }
    }

    /**
     * Sets JVM-wide proxy properties as a side effect and also returns a ProxySettings for the
     * client. A config with no server returns null before anything is set.
     */
    private ProxySettings applyProxyConfig(ProxyConfig config) throws IOException {
        if (config.getServer() == null) {
            return null;
        }

        URI server = config.getServer();
        ProxyConfig.Auth auth = config.getAuth();
        Proxy proxy = null;
        Proxy.Type proxyType;

        if ("http".equalsIgnoreCase(server.getScheme())) {
            proxyType = Proxy.Type.HTTP;
            System.setProperty("http.proxyHost", server.getHost());
            System.setProperty("http.proxyPort", "" + server.getPort());

            System.setProperty("https.proxyHost", server.getHost());
            System.setProperty("https.proxyPort", "" + server.getPort());

            if (auth != null) {
                System.setProperty("http.proxyUser", auth.getUsername());
                System.setProperty("http.proxyPassword", auth.getPassword());

                System.setProperty("https.proxyUser", auth.getUsername());
                System.setProperty("https.proxyPassword", auth.getPassword());
            }

        } else if ("socks".equalsIgnoreCase(server.getScheme())) {
            // The socks scheme sets the socks host and port properties, and the socks username and
            // password when auth is given.
            proxyType = Proxy.Type.SOCKS;
            System.setProperty("socksProxyHost", server.getHost());
            System.setProperty("socksProxyPort", "" + server.getPort());
            if (auth != null) {
                System.setProperty("java.net.socks.username", auth.getUsername());
                System.setProperty("java.net.socks.password", auth.getPassword());
            }
        } else {
            // Any other scheme throws IOException, which propagates out of startup and fails the
            // start.
            throw new IOException("Wrong proxy type: " + server.getScheme());
        }

        // Builds a Proxy of the chosen type on the same host and port, with an Auth only when auth
        // was configured.
        return new ProxySettings(
                new Proxy(proxyType, new InetSocketAddress(server.getHost(), server.getPort())),
                auth != null ? new ProxySettings.Auth(auth.getUsername(), auth.getPassword()) : null
        );
    }
}
