/*
 * Drives a note acceptor with a payout unit over a serial link from one worker loop. work()
 * initializes the device when there is no setup, then either takes a queued request (payout,
 * emptying, or an enable change) or polls the device and passes the reply to a
 * DeviceEventListener. That listener turns device events into storage updates, safety flags,
 * status codes and reject or routing commands. Initialization builds the mapping between device
 * note codes and service denominations and sets each note's route from the DenominationFilter. An
 * IOException drops the setup, closes the port and makes the next loop pass start over.
 */
package ru.torteza.hardware.bvr.smartpayout;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

import ru.ralriro.currency.CurrencyFormatter;
import ru.ralriro.currency.Denomination;
import ru.ralriro.model.hardware.BoxInfo;
import ru.ralriro.model.hardware.DeviceId;
import ru.ralriro.model.hardware.DeviceInfo;
import ru.torteza.hardware.proto.essp.Banknote;
import ru.torteza.hardware.proto.essp.CommandResult;
import ru.torteza.hardware.proto.essp.EventDispatcher;
import ru.torteza.hardware.proto.essp.NullStateListener;
import ru.torteza.hardware.proto.essp.SSP;
import ru.torteza.hardware.proto.essp.SspDevice;
import ru.torteza.hardware.proto.essp.ValidatorSetup;
import ru.torteza.hardware.proto.essp.WrongSequenceException;
import ru.torteza.hdw.CodeException;
import ru.torteza.hdw.base.DenominationRegistry;
import ru.torteza.hdw.dev.cashdisp.PayoutListener;
import ru.torteza.hdw.dev.cpd.CashInContext;
import ru.torteza.hdw.dev.cpd.DenominationFilter;
import ru.torteza.hdw.dev.cpd.Resettable;
import ru.torteza.hdw.dev.cpd.SimpleCashInfo;
import ru.torteza.hdw.dev.cpd.cash.CashAcceptorDriver2;
import ru.torteza.io.ByteBlock;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.storage.cash.BaseBox;
import ru.torteza.storage.cash.Box;
import ru.torteza.storage.cash.BoxOptions;
import ru.torteza.storage.cash.StoreCore;
import ru.torteza.storage.io.Serializator;

/**
 * Драйвер устройства пополнения
 * 
 */
class SmartPayoutDevice extends CashAcceptorDriver2 {

    private final SerialPort serialPort;
    /**
     * Decides per denomination whether notes go to the recycler or the cash box, both at
     * initialization and after each stored note.
     */
    private final DenominationFilter acceptor;
    private final SspDevice protocol;
    private final Logger logger;
    // Свойства устройства
    private ValidatorSetup setup;
    // Соответствие доступных валют устройства и сервиса
    private DenominationRegistry<Banknote> noteMap;
    /**
     * Last enable state actually sent to the device, compared by applyEnabled with the wanted
     * state from isEnabled; false matches the disabled state that initDevice leaves.
     */
    private boolean enabled;
    //колбек процесса обнуления
    private Resettable clearListener;
    //процесс выдачи
    private PayoutListener dispenser;

    public SmartPayoutDevice(SerialPort port, Serializator serial, DenominationFilter filter, Logger logger) {
        super(new DeviceId(3, Factory.DESCRIPTION.getType()), port, serial, logger);
        this.serialPort = port;
        this.protocol = new SspDevice(port, 0, logger);
        this.acceptor = filter;
        this.logger = logger;
    }

    @Override
    protected Box[] createSubCaches(StoreCore storeCore) {
        return new Box[] { new BaseBox(1, new BoxInfo(1, 70, 140), storeCore, new CashStorageListener()) };
    }

    @Override
    protected int getBoxType() {
        return 500;
    }

    @Override
    protected void work() throws InterruptedException {
        // The dispatcher and its listener live for the whole loop, so lastNote and
        // lastDenomination carry over between polls.
        EventDispatcher dispatcher = new EventDispatcher(new DeviceEventListener(), 6, logger);
        while (!Thread.currentThread().isInterrupted()) {
            try {
                // setup is null at start and after any IO or protocol error. initDevice reopens
                // the port and rebuilds the note map.
                if (setup == null) {
                    initDevice();
                }
                // Waits up to 100 ms for a request, so an idle device is polled about every 100 ms
                // plus the time of the poll itself.
                CashInContext context = queue.poll(100, TimeUnit.MILLISECONDS);
                if (context != null) {
                    //процесс выдачи
                    if (context.getDispenser() != null) {
                        logger.info("Process payout");
                        // Payout and emptying run on this thread and hold up polling in this loop
                        // until they finish, after up to 120 or 180 seconds of waiting.
                        new PayoutSession(protocol, context.getDispenser(), getStorage().getBoxes()[1], this.noteMap, logger).payout();
                    } else if (context.getEmptyListener() != null) {
                        logger.info("Process emptying");
                        new EmptyingTask(protocol, getStorage(), context.getEmptyListener()).runEmptying();
                    } else {
                        //процесс огратинения/допуска
                        logger.info("Process enable");
                        applyEnabled();
                    }
                } else {
                    //просто опрос устройства
                    sendPoll(dispatcher);
                    // Only a poll that completes without an IOException clears errors.
                    resetErrors();
                }
            } catch (IOException e) {
                logger.error("Error on process", e);
                handleError(e);
                // Закрываем порт, переходим в неактивное состояние
                this.setup = null;
                this.enabled = false;
                protocol.close();
                if (dispenser != null) {
                    dispenser.onError();
                    dispenser = null;
                }
                sleepRandom(500, 500);
            }
        }
    }

    /**
     * Applies any pending enable change before each poll, under the same lock as applyEnabled and
     * initDevice.
     */
    private synchronized void sendPoll(EventDispatcher callbacksDispatcher) throws IOException {
        applyEnabled();
        CommandResult result = protocol.poll();
        callbacksDispatcher.dispatch((ByteBlock) result.getData());
    }

    private class DeviceEventListener extends NullStateListener {

        /**
         * Set on credit and used by the later stack and store events of the same note.
         */
        private Banknote lastNote;
        private Denomination lastDenomination;

        @Override
        public void onRead(int note) {
            // Zero means a note is being read but not yet identified; a non-zero value is the
            // 1-based channel, so channel 1 maps to code 0.
            if (note == 0) {
                logger.info("Accepting");
                notifyEvent(1);
            } else {
                lastDenomination = noteMap.getDenominationByCode(note - 1);
                logger.info("Accepting: {}", lastDenomination);
                // A note that isAcceptable refuses is rejected as soon as it is identified.
                rejectUnstackable(lastDenomination);
            }
        }

        @Override
        public void onSlaveReset() {
            logger.info("Slave reset");
            setSafe(true);
        }

        @Override
        public void onStacking() {
            // Все что угодно после этого момента - небезопасно
            setSafe(false);
            // Купюра возвращена - снова безопасно
            if (rejectUnstackable(lastDenomination)) {
                setSafe(true);
            }
        }

        @Override
        public void onCredit(int note) {
            lastDenomination = noteMap.getDenominationByCode(note - 1);
            // The same 1-based number selects the device note that onNoteStored later uses to
            // change its route.
            lastNote = setup.getBanknotes()[note - 1];
            logger.info("Credit: {}, unit={}", note, lastDenomination);
            if (rejectUnstackable(lastDenomination)) {
                setSafe(true);
            }
        }

        @Override
        public void onStacked() {
            logger.info("Notify cash storage");
            // Uses lastDenomination from the preceding credit or read event.
            stackDenomination(lastDenomination, 0);
            logger.info("Bill stacked {}", lastDenomination);
            notifyEvent(7);
            setSafe(true);
            updateStatus(0);
        }

        @Override
        public void onNoteStored() {
            //ложим в кэш дополнительно
            try {
                stackDenomination(lastDenomination, 1);
                setSafe(true);
                // When the filter, checked against box 1 after this note is counted, no longer
                // accepts the denomination, later notes of that kind are routed to the cash box;
                // routing back to the recycler happens only in checkRoutes during initialization.
                if (!acceptor.accepts(lastDenomination, getStorage().getBoxes()[1])) {
                    logger.info("Change route '{}' to cash box", CurrencyFormatter.formatDenomination(lastDenomination));
                    protocol.setRouting(lastNote, SSP.Route.TO_CASH_BOX).log(logger);
                }
            } catch (IOException e) {
                logger.info("Error on load: {}", e.getMessage());
            }
        }

        @Override
        public void onBoxReplaced() {
            updateStatus(0);
        }

        @Override
        public void onBoxRemoved() {
            updateStatus(2);
        }

        @Override
        public void onStackerFull() {
            updateStatus(1);
        }

        @Override
        public void onSafeJam() {
            updateStatus(3);
        }

        @Override
        public void onUnsafeJam() {
            updateStatus(3);
        }

        @Override
        public void onDisabled() {
        }

        @Override
        public void onRejecting() {
            setSafe(true);
        }

        @Override
        public void onRejected() {
            notifyEvent(2);
            try {
                // The reject reason is only logged.
                protocol.getLastRejectCode().log(logger);
            } catch (IOException e) {
                logger.error("Error on get reject cause", e);
            }
        }

        @Override
        public void onEmptied() {
            logger.info("Notify clear listener");
            // The listener fires at most once per emptied event and is then dropped.
            if (clearListener != null) {
                clearListener.reset();
            }
            clearListener = null;
        }
    }

    /**
     * Включаем или выключаем приём при необходимости
     * 
     * @throws java.io.IOException
     */
    private synchronized void applyEnabled() throws IOException {
        boolean shouldEnabled = this.isEnabled();
        // Commands are sent only on a change, so the call made before every poll sends nothing
        // when the state already matches; enabling pairs with the all-set inhibit mask and
        // disabling with zero.
        if (shouldEnabled != this.enabled) {
            if (shouldEnabled) {
                logger.info("Set enable");
                protocol.enable();
                protocol.setChannelInhibits(0xffff);
            } else {
                logger.info("Set disable");
                protocol.disable();
                protocol.setChannelInhibits(0);
            }
            // The flag changes only after both commands return without an IOException, so a failed
            // switch is retried after reinitialization.
            this.enabled = shouldEnabled;
        }
    }

    /**
     * The order matters: sync, protocol version, identity reads, then disable with all channels
     * inhibited before payout is enabled, then setup, then encryption. Protocol errors are logged,
     * the port is closed and setup is redone. IO errors reach runLoop, which closes the port.
     */
    private synchronized void initDevice() throws IOException {
        try {
            long begin = System.currentTimeMillis();
            logger.info("Open port");
            protocol.open();
            // Three sync commands are sent and their results only logged.
            for (int r = 0; r < 3; r++) {
                protocol.sync().log(logger);
            }
            protocol.setHostProtocol(6);
            // getDataOrThrow makes a failed identity read throw CodeException, which is caught
            // below and leads to a retry on the next loop pass.
            int serial = protocol.getSerial().getDataOrThrow();
            logger.info("Serial: {}", serial);
            String firmwareVer = protocol.getFirmware().getDataOrThrow();
            logger.info("Firmware: {}", firmwareVer);
            String dataset = protocol.getDataset().getDataOrThrow();
            logger.info("Dataset: {}", dataset);
            SSP.UnitType type = protocol.getUnitType().getDataOrThrow();
            logger.info("Unit type: {}", type);
            protocol.disable().log(logger);
            protocol.setChannelInhibits(0).log(logger);
            protocol.enablePayoutDevice().log(logger);
            logger.info("Get device setup:");
            setup = protocol.getValidatorSetup().getDataOrThrow();
            logger.info("   Firmware: {}", setup.getFirmware());
            logger.info("   Country: {}", setup.getMainCountryCode());
            logger.info("   Multiplier: {}", setup.getMultiplier());
            logger.info("   Proto: {}", setup.getProto());
            logger.info("   Secures: {}", Arrays.toString(setup.getSecures()));
            // Encryption setup must succeed; requireSuccess throws CodeException otherwise.
            protocol.initCrypto(SspDevice.initVector).log(logger).requireSuccess();
            protocol.askEvents().log(logger);
            noteMap = new DenominationRegistry<>();
            SimpleCashInfo acceptInfo = new SimpleCashInfo();
            Banknote[] notes = setup.getBanknotes();
            // The code registered for each note is its position in the setup array, which event
            // handlers reach by subtracting one from the device channel.
            for (int code = 0; code < notes.length; code++) {
                Banknote note = notes[code];
                Denomination unit = parseDenomination(note.getCountry(), note.getNominal());
                noteMap.register(code, note, unit);
                acceptInfo.add(unit);
            }
            // checkRoutes throws CodeException when a level read fails, which aborts
            // initialization through the catch below.
            checkRoutes();
            DeviceInfo.DeviceInfoBuilder builder = describe("ITL", "eSPP", "2.0.1", acceptInfo);
            builder.withSerial(Integer.toString(serial));
            builder.withFirmware(setup.getFirmware());
            builder.withFirmware1("Dataset=" + dataset);
            builder.withInfo(firmwareVer);
            builder.withModel(type.toString());
            updateInfo(builder.build());
            // Status 0 is set only after the whole sequence succeeds.
            updateStatus(0);
            logger.info("------- {}", System.currentTimeMillis() - begin);
        } catch (WrongSequenceException | CodeException e) {
            logger.error("Wrong sequence", e);
            // Leaving setup null makes work call initDevice again on the next pass; the port is
            // closed here because no IOException reaches work.
            setup = null;
            protocol.close();
        }
    }

    private void checkRoutes() throws IOException, CodeException {
        logger.info("Process banknotes routes: ");
        Banknote[] notes = setup.getBanknotes();
        Box escrow = getStorage().getBoxes()[0];
        Box main = getStorage().getBoxes()[1];
        logger.info(String.format("%15s|%15s|%9s|%9s|%9s|%1s|%11s|%6s", "Device note", "Soft-logic note", "MST level", "RCY level", "Box level", "D",
                "Route", "Result"));
        for (int code = 0; code < notes.length; code++) {
            Banknote banknote = notes[code];
            Denomination denomination = parseDenomination(banknote.getCountry(), banknote.getNominal());
            // Defaults to the cash box; a note whose denomination parses to null always goes
            // there.
            SSP.Route route = SSP.Route.TO_CASH_BOX;
            if (denomination != null && acceptor.accepts(denomination, getStorage().getBoxes()[1])) {
                route = SSP.Route.TO_RECYCLER;
            }
            int fromDeviceLevel = protocol.getDenominationLevel(banknote).requireSuccess().getData();
            int fromStorageLevel = main.getKeeper().getCount(denomination);
            // A '*' marks a note whose device level differs from the count in storage box 1; the
            // mismatch is also reported through notifyProblem.
            char different = fromDeviceLevel == fromStorageLevel ? ' ' : '*';
            // The routing command is sent inside this log call's arguments, so removing or
            // changing the log line would also drop the routing; its success is printed in the
            // last column.
            logger.info(String.format("%15s|%15s|%9s|%9s|%9s|%1s|%11s|%6s",
                    banknote.formatValue(),
                    CurrencyFormatter.formatDenomination(denomination),
                    escrow.getKeeper().getCount(denomination),
                    fromDeviceLevel,
                    fromStorageLevel,
                    different,
                    route,
                    protocol.setRouting(banknote, route).isSuccess()));
            if (fromDeviceLevel != fromStorageLevel) {
                notifyProblem("Error amount '" + CurrencyFormatter.formatDenomination(denomination) + "'. Device count=" + fromDeviceLevel
                        + ", storage count=" + fromStorageLevel);
            }
        }
    }

    /**
     * Возвращаем купюру, если её нельзя принять
     * 
     * @param unit номинал купюры
     * @return true, если купюра возвращена
     */
    private boolean rejectUnstackable(Denomination unit) {
        // Returns true only when the unit is not acceptable and the device confirms the reject; an
        // acceptable unit or a failed reject returns false.
        if (!isAcceptable(unit)) {
            logger.info("Can't stack, try reject banknote");
            try {
                return protocol.rejectBanknote().log(logger).isSuccess();
            } catch (IOException w) {
                logger.error("Can't reject banknote", w);
                return false;
            }
        }
        return false;
    }

    private class CashStorageListener implements BoxOptions {
    }
}
