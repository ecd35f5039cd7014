/*
 * Drives the hopper over SSP from a single worker thread. run opens the device lazily, then
 * alternates between executing queued SmartHopperTask items and polling the device, passing poll
 * data to an EventDispatcher. openDevice syncs the link, reads identity and hopper setup, rebuilds
 * the coin registry and publishes DeviceInfo with the box layout built in the constructor. The
 * setup field acts as the connection flag: an IO or protocol error closes the port and clears it,
 * forcing a full reopen on the next pass.
 */
package ru.torteza.hardware.cdm.smarthopper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

import ru.ralriro.currency.CashProfileException;
import ru.ralriro.currency.CurrencyRegistry;
import ru.ralriro.currency.Denomination;
import ru.ralriro.currency.WrongNominalException;
import ru.ralriro.model.hardware.BoxInfo;
import ru.ralriro.model.hardware.CashInfo;
import ru.ralriro.model.hardware.DeviceId;
import ru.ralriro.model.hardware.DeviceInfo;
import ru.torteza.hardware.proto.essp.Banknote;
import ru.torteza.hardware.proto.essp.EventDispatcher;
import ru.torteza.hardware.proto.essp.HopperSetup;
import ru.torteza.hardware.proto.essp.NullStateListener;
import ru.torteza.hardware.proto.essp.SSP;
import ru.torteza.hardware.proto.essp.SspDevice;
import ru.torteza.hdw.CodeException;
import ru.torteza.hdw.base.DenominationRegistry;
import ru.torteza.hdw.dev.cashdisp.CashDispenserDescriptor;
import ru.torteza.hdw.dev.cashdisp.dispense.BaseWorker;
import ru.torteza.hdw.dev.cpd.SimpleCashInfo;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.storage.cash.BaseBox;
import ru.torteza.storage.cash.Box;
import ru.torteza.storage.cash.BoxGroup;
import ru.torteza.storage.cash.BoxGroup2;
import ru.torteza.storage.cash.BoxOptions;
import ru.torteza.storage.cash.Producer;
import ru.torteza.storage.cash.StoreCore;
import ru.torteza.storage.io.Serializator;

public class SmartHopperDispenser extends BaseWorker {

    /**
     * Box 0 takes its capacity from this descriptor through getBoxCapacity.
     */
    private static final CashDispenserDescriptor timings = new CashDispenserDescriptor(1500, 0, 1, 50);
    /**
     * Single protocol session used by run and openDevice; it is closed after each communication
     * error and reopened later.
     */
    private final SspDevice protocol;
    private final Logger logger;
    private BoxGroup2 coinStorage;
    private final StoreCore cashProfile;
    /**
     * Work for the worker thread; run waits up to 200 ms per pass for one task and runs it before
     * any device poll.
     */
    private final BlockingQueue<SmartHopperTask> commands = new LinkedBlockingQueue<>();
    private final DeviceEventListener eventListener;
    /**
     * Null means the device is not open; run calls openDevice and stores its result here.
     */
    private HopperSetup setup;
    /**
     * Rebuilt on every openDevice and keyed by the hopper's coin index; indices whose currency or
     * nominal was rejected are absent.
     */
    private DenominationRegistry<Banknote> coinMap;

    public SmartHopperDispenser(SerialPort port, Serializator serializator, Logger log) {
        super(new DeviceId(18, Factory.DESCRIPTION.getType()), port, serializator, timings, log);
        // Uses the same value 16 as SmartHopperSearcher when probing.
        protocol = new SspDevice(port, 16, log);
        logger = log;
        eventListener = new DeviceEventListener();
        cashProfile = createStoreCore();
        // Only box 0 gets the storage callback and event listener; both boxes and the group share
        // one cashProfile.
        Box[] boxes = {
            new BaseBox(0, new BoxInfo(3, timings.getBoxCapacity(), 111, 0.1, 5),
                        cashProfile, new CashStorageCallback(),
                        eventListener),
            new BaseBox(1, new BoxInfo(3, 3000, 77), cashProfile)};
        coinStorage = new BoxGroup("SMART Hopper", boxes, cashProfile);
    }

    private class CashStorageCallback implements BoxOptions {
    }

    @Override
    public void run() {
        logger.info("Thread start");
        initDevice();
        // A single dispatcher lives for the whole thread and survives reconnects, since errors
        // reset only the protocol and setup.
        EventDispatcher dispatcher = new EventDispatcher(new PollHandler(), 6, logger);
        main:
        while (!Thread.currentThread().isInterrupted()) {
            try {
                try {
                    if (setup == null) {
                        //Need device to be opened
                        setup = openDevice();
                    }
                    // This 200 ms wait also paces polling: with no tasks queued, the device is
                    // polled at most about five times a second.
                    SmartHopperTask task = commands.poll(200, TimeUnit.MILLISECONDS);
                    if (task != null) {
                        task.execute();
                        // Continuing skips the poll, so queued tasks run back to back before the
                        // device is polled again.
                        continue main;
                    }
                    dispatcher.dispatch(protocol.poll().getData());
                    // Called only after a successful poll and dispatch.
                    resetErrors();
                } catch (IOException ex) {
                    // IO failures go through handleError, close the port and pause via sleepRandom
                    // before setup is cleared so the next pass reopens.
                    handleError(ex);
                    protocol.close();
                    sleepRandom(500, 500);
                    setup = null;
                } catch (CodeException ex) {
                    logger.error("ESSP error", ex);
                    protocol.close();
                    setup = null;
                }
            } catch (InterruptedException e) {
                // Restoring the flag makes the while condition end the loop, for example after an
                // interrupt during the queue wait or a task.
                Thread.currentThread().interrupt();
            }
        }
        logger.info("Thread stop");
    }

    @Override
    public int getLimit() {
        // Returns 30, regardless of the descriptor passed to the superclass.
        return 30;
    }

    @Override
    public BoxGroup2 getBoxGroup() {
        return coinStorage;
    }

    //инициализация самого устройства и чтение конфигурации
    private synchronized HopperSetup openDevice() throws IOException, CodeException {
        long time = System.currentTimeMillis();
        logger.info("Open port");
        protocol.open();
        // Three syncs precede all other commands; their replies are only logged, not checked.
        for (int i = 0; i < 3; i++) {
            protocol.sync().log(logger);
        }
        protocol.setHostProtocol(6);
        int serial = protocol.getSerial().getDataOrThrow();
        logger.info("Serial: " + serial);
        String firmware = protocol.getFirmware().getDataOrThrow();
        logger.info("Firmware: " + firmware);
        String dataset = protocol.getDataset().getDataOrThrow();
        logger.info("Dataset: " + dataset);
        SSP.UnitType unitType = protocol.getUnitType().getDataOrThrow();
        logger.info("Unit type: " + unitType);

        // The disable reply is only logged, unlike setOptions below, whose result requireSuccess
        // enforces.
        protocol.disable().log(logger);

        logger.info("Get device setup:");
        // This local variable shadows the field; run stores the returned value there.
        HopperSetup setup = protocol.getHopperSetup().getDataOrThrow();
        logger.info("   Firmware: " + setup.getFirmware());
        logger.info("   Country: " + setup.getMainCountryCode());
        logger.info("   Proto: " + setup.getProto());

        protocol.setOptions(SspDevice.DEFAULT_OPTIONS).log(logger).requireSuccess();
        protocol.askEvents().log(logger);

        SimpleCashInfo cashInfo = new SimpleCashInfo();

        logger.info("Coins:");
        Banknote[] coins = setup.getCoins();
        coinMap = new DenominationRegistry<>();
        for (int i = 0; i < coins.length; i++) {
            Banknote note = coins[i];
            // The level is read and logged for each coin but not kept.
            int level = protocol.getDenominationLevel(note).getDataOrThrow();
            logger.info("    " + note + " -> " + level);
            try {
                // Multiplier 1 is used for every coin. A currency or nominal the registry rejects
                // is reported via notifyProblem and that index is skipped, so opening continues.
                Denomination denom = CurrencyRegistry.getCashProfile(note.getCountry()).getDenomination(note.getNominal(), 1);
                cashInfo.add(denom);
                coinMap.register(i, note, denom);
            } catch (CashProfileException | WrongNominalException ex) {
                notifyProblem(ex.getMessage());
            }
        }
        
        DeviceInfo.DeviceInfoBuilder builder = createDeviceInfoBuilder(
                cashInfo.getCurrencies(), cashInfo.getDenominations());
        builder.withVendor("ITL");
        builder.withProto("eSSp");
        builder.withSerial(Integer.toString(serial));
        builder.withFirmware(firmware);
        builder.withFirmware1("Dataset=" + dataset);
        builder.withDriver("2.0.0");
        builder.withModel(unitType.toString());
        DeviceInfo info = builder.build();
        updateInfo(info);
        updateStatus(0);//Установка начального статуса
        
        // Logs the elapsed milliseconds of the whole open sequence.
        logger.info("------- " + (System.currentTimeMillis() - time));
        return setup;
    }

    /**
     * Maps box id to BoxInfo from the current group; with boxes 0 and 1 the map holds two entries,
     * and a duplicate id would keep the later box.
     */
    private DeviceInfo.DeviceInfoBuilder createDeviceInfoBuilder(Set<String> currencies, SortedSet<Denomination> denominations) {
        Map<Integer, BoxInfo> boxInfos = new HashMap<>();
        for (Box box : coinStorage.getBoxes()) {
            boxInfos.put(box.getBoxId(), box.getBoxInfo());
        }
        return new DeviceInfo.DeviceInfoBuilder(getDeviceId()).withCashInfo(new CashInfo(currencies, denominations, boxInfos));
    }

    private class DeviceEventListener implements Producer {
    }

    private class PollHandler extends NullStateListener {
    }

    @Override
    public String toString() {
        return "SmartHopper{}";
    }
}
