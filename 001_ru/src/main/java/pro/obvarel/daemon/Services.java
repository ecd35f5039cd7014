package pro.obvarel.daemon;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import pro.obvarel.client.BoxBotClient;
import pro.obvarel.daemon.app.StaticUrlBuilder;
import pro.obvarel.daemon.app.sequence.DocumentNumberGenerator;
import pro.obvarel.daemon.app.sequence.MachineIdGenerator;
import pro.obvarel.daemon.references.ReferencesStorage;
import pro.obvarel.daemon.storage.PinCodeStorage;
import pro.obvarel.hardware.fiscalizator.FiscalizatorDriver;
import pro.obvarel.storage.StorageVisitor;

import ru.torteza.daemon.app.TaskScheduler;
import ru.torteza.daemon.reboot.SafeReboot;
import ru.torteza.hdw.dev.cpd.CashInDevice;
import ru.torteza.hdw.dev.printer.PrinterEventHandler;
import ru.torteza.locker2.Job;
import ru.torteza.pos.PosDevice;

/**
 * Acts as a process-wide static registry that hands shared device, storage, client and helper
 * objects to the rest of the daemon. The scheduler and its TaskScheduler wrapper exist from class
 * load. Every other field starts null and holds a value only after its setter or matching register
 * overload runs, so startup code must register a service before anything reads it. For example,
 * DeviceEventBridge calls getReboot().stop on a HID fault and needs a SafeReboot registered first.
 * Each setter replaces the previous value, and null is stored like any other value.
 */
public final class Services {
    /**
     * Five-thread scheduled pool created when the class is first loaded; it is the only executor
     * this class creates, and callers reach it only through appRunner.
     */
    private static ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(5);
    /**
     * Wraps the shared scheduler; it has no setter, so every caller of getAppRunner gets this same
     * instance.
     */
    private static TaskScheduler appRunner = new TaskScheduler(scheduler);
    private static PrinterEventHandler printer;
    private static SafeReboot reboot;
    private static StorageVisitor storage;
    private static Job locker;
    private static PosDevice pos;
    private static CashInDevice cpd;
    private static PinCodeStorage pinCodeStorage;
    private static BoxBotClient client;
    private static DocumentNumberGenerator documentNumberGenerator;
    private static MachineIdGenerator machineIdGenerator;
    private static ReferencesStorage references;
    private static FiscalizatorDriver fiscalizer;
    private static StaticUrlBuilder staticUrlBuilder;

    /**
     * Returns null until setReboot or register(SafeReboot) has run; DeviceEventBridge's fault
     * listener dereferences the result directly.
     */
    public static SafeReboot getReboot() {
        return reboot;
    }

    /**
     * Overwrites any earlier SafeReboot; passing null clears the slot, and getReboot then returns
     * null again.
     */
    public static void setReboot(SafeReboot reboot) {
        Services.reboot = reboot;
    }

    public static TaskScheduler getAppRunner() {
        return appRunner;
    }

    /**
     * Null until a PrinterEventHandler is registered.
     */
    public static PrinterEventHandler getPrinter() {
        return printer;
    }

    public static void setPrinter(PrinterEventHandler printer) {
        Services.printer = printer;
    }

    /**
     * Null until a StorageVisitor is registered; the listeners in this package receive their
     * storage through constructors, not through this getter.
     */
    public static StorageVisitor getStorage() {
        return storage;
    }

    public static void setStorage(StorageVisitor storage) {
        Services.storage = storage;
    }

    /**
     * Null until a locker Job is registered.
     */
    public static Job getLocker() {
        return locker;
    }

    public static void setLocker(Job locker) {
        Services.locker = locker;
    }

    /**
     * Null until a PosDevice is registered.
     */
    public static PosDevice getPos() {
        return pos;
    }

    public static void setPos(PosDevice pos) {
        Services.pos = pos;
    }

    /**
     * Null until a CashInDevice is registered.
     */
    public static CashInDevice getCpd() {
        return cpd;
    }

    public static void setCpd(CashInDevice cpd) {
        Services.cpd = cpd;
    }

    public static PinCodeStorage getPinCodeStorage() {
        return pinCodeStorage;
    }

    public static void setPinCodeStorage(PinCodeStorage pinCodeStorage) {
        Services.pinCodeStorage = pinCodeStorage;
    }

    /**
     * Null until a BoxBotClient is registered.
     */
    public static BoxBotClient getClient() {
        return client;
    }

    public static void setClient(BoxBotClient client) {
        Services.client = client;
    }

    public static DocumentNumberGenerator getDocumentNumberGenerator() {
        return documentNumberGenerator;
    }

    public static void setDocumentNumberGenerator(DocumentNumberGenerator documentNumberGenerator) {
        Services.documentNumberGenerator = documentNumberGenerator;
    }

    /**
     * StaticUrlBuilder's constructor throws IllegalArgumentException for a null ReferencesStorage,
     * so the references must be registered before a builder is created from this getter.
     */
    public static ReferencesStorage getReferences() {
        return references;
    }

    public static void setReferences(ReferencesStorage references) {
        Services.references = references;
    }

    public static FiscalizatorDriver getFiscalizer() {
        return fiscalizer;
    }

    public static void setFiscalizer(FiscalizatorDriver fiscalizer) {
        Services.fiscalizer = fiscalizer;
    }

    /**
     * Null until registered; buildUrl on the returned builder itself returns null when the point,
     * amount or account is missing.
     */
    public static StaticUrlBuilder getStaticUrlBuilder() {
        return staticUrlBuilder;
    }

    public static void setStaticUrlBuilder(StaticUrlBuilder staticUrlBuilder) {
        Services.staticUrlBuilder = staticUrlBuilder;
    }

    public static MachineIdGenerator getMachineIdGenerator() {
        return machineIdGenerator;
    }

    public static void setMachineIdGenerator(MachineIdGenerator machineIdGenerator) {
        Services.machineIdGenerator = machineIdGenerator;
    }

    /**
     * Stores a service under its type; the same as calling the setter of that type.
     */
    public static void register(SafeReboot reboot) {
        // Delegates to the setter so both entry points write the same field; a later registration
        // of the same type overwrites the earlier service.
        setReboot(reboot);
    }

    /**
     * Java picks the overload from the argument's compile-time type; a bare null, or a value whose
     * static type fits more than one overload, does not compile without a cast.
     */
    public static void register(PrinterEventHandler printer) {
        setPrinter(printer);
    }

    public static void register(StorageVisitor storage) {
        setStorage(storage);
    }

    public static void register(Job locker) {
        setLocker(locker);
    }

    public static void register(PosDevice pos) {
        setPos(pos);
    }

    public static void register(CashInDevice cpd) {
        setCpd(cpd);
    }

    public static void register(PinCodeStorage pinCodeStorage) {
        setPinCodeStorage(pinCodeStorage);
    }

    public static void register(BoxBotClient client) {
        setClient(client);
    }

    public static void register(DocumentNumberGenerator documentNumberGenerator) {
        setDocumentNumberGenerator(documentNumberGenerator);
    }

    public static void register(MachineIdGenerator machineIdGenerator) {
        setMachineIdGenerator(machineIdGenerator);
    }

    public static void register(ReferencesStorage references) {
        setReferences(references);
    }

    public static void register(FiscalizatorDriver fiscalizer) {
        setFiscalizer(fiscalizer);
    }

    public static void register(StaticUrlBuilder staticUrlBuilder) {
        setStaticUrlBuilder(staticUrlBuilder);
    }
}
