/*
 * Drives a bill recycler over an ID003 serial link. The work loop keeps the port open, handles one
 * queued cash-in context at a time, and polls device status when the queue is empty. Any
 * IOException or HandlerException closes the port, so the next pass reopens it and sends init
 * again. Device events reach the inner DeviceEvents listener through Id003StatusHandler. Its
 * onInitialized callback runs initDevice, which builds the note registry and the box map that
 * escrow handling and payouts read later. A StatusPoller shares the same client and has its state
 * cleared after each failure.
 */
package ru.torteza.hardware.bvr.iprorc;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

import ru.ralriro.currency.CashProfileException;
import ru.ralriro.currency.CurrencyFormatter;
import ru.ralriro.currency.CurrencyRegistry;
import ru.ralriro.currency.Denomination;
import ru.ralriro.model.hardware.BoxInfo;
import ru.ralriro.model.hardware.DeviceId;
import ru.ralriro.model.hardware.DeviceInfo;
import ru.torteza.hardware.proto.id003.AbstractRecyclerListener;
import ru.torteza.hardware.proto.id003.HandlerException;
import ru.torteza.hardware.proto.id003.Id003Client;
import ru.torteza.hardware.proto.id003.Id003StatusHandler;
import ru.torteza.hardware.proto.id003.ModelInfo;
import ru.torteza.hardware.proto.id003.NoteEntry;
import ru.torteza.hardware.proto.id003.NoteTable;
import ru.torteza.hardware.proto.id003.RecyclerInfo;
import ru.torteza.hardware.proto.id003.Status;
import ru.torteza.hdw.CodeException;
import ru.torteza.hdw.base.DenominationRegistry;
import ru.torteza.hdw.dev.cpd.CashInContext;
import ru.torteza.hdw.dev.cpd.SimpleCashInfo;
import ru.torteza.hdw.dev.cpd.cash.CashAcceptorDriver2;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.storage.cash.BaseBox;
import ru.torteza.storage.cash.Box;
import ru.torteza.storage.cash.StoreCore;
import ru.torteza.storage.io.Serializator;

class IprorcDriver extends CashAcceptorDriver2 {
    private final Id003Client protocol;
    private final Logger logger;

    /**
     * Stays null until initDevice runs after the device reports initialization; onEscrow converts
     * device bill codes through it.
     */
    private DenominationRegistry<NoteEntry> notes;
    private StatusPoller poller;
    /**
     * Package-visible and rebuilt by each initDevice; handed to IproRcDispenser on payout, so a
     * payout before the first initialization gets null.
     */
    NoteBoxMap boxes;
    public IprorcDriver(SerialPort port, Serializator serializator, Logger logger) {
        super(new DeviceId(3, Factory.DESCRIPTION.getName()), port, serializator, logger);
        protocol = new Id003Client(port, logger);
        this.logger = logger;
        // The poller sends its recycler status requests through the same Id003Client as the work
        // loop, on the same thread.
        poller = new StatusPoller(protocol, logger);
    }

    @Override
    protected Box[] createSubCaches(StoreCore storeCore) {
        // Both boxes share one BoxInfo instance; BaseBox numbers run 1 and 2 while the matching
        // BoxUnit indices run 0 and 1.
        BoxInfo boxInfo = new BoxInfo(1,100, 35);
        return new Box[]{
                new BaseBox(1, boxInfo, storeCore, new BoxUnit(0, this)),
                new BaseBox(2, boxInfo, storeCore, new BoxUnit(1, this))
        };
    }

    @Override
    protected int getBoxType() {
        return 400;
    }

    @Override
    protected void work() throws InterruptedException {
        DeviceEvents listener = new DeviceEvents();
        Id003StatusHandler handler = new Id003StatusHandler(protocol, listener, logger);
        handler.setLastStatus(Id003StatusHandler.INITIAL_STATUS);
        while(!Thread.currentThread().isInterrupted()) {
            try {
                // port closed (first run or after an error): reconnect and reset
                if (!protocol.isOpen()) {
                    logger.info("Last status is null. Open port & send reset");
                    protocol.open();
                    protocol.sendInit();
                    logger.info("Done, start pooling");
                }
                // Waits at most 200 ms for a request; when none arrives, the else branch polls
                // status, so an idle device is polled roughly every 200 ms.
                CashInContext context = queue.poll(200, TimeUnit.MILLISECONDS);
                if (null != context) {
                    if (null != context.getDispenser()) {
                        logger.info("Process payout");
                        // The payout runs on this thread, so status polling pauses until dispense
                        // returns.
                        new IproRcDispenser(this, protocol, logger, context.getDispenser(), boxes, storage.getStoreData()).dispense();
                    } else if (null != context.getEmptyListener()) {
                        logger.info("Process emptying");
                    } else {
                        logger.info("Process cash-in");
                        // Acceptance is turned off later, in the idle branch, once isEnabled() is
                        // false and the handler reports idle.
                        protocol.enable().log(logger);
                    }
                } else {
                    handler.poll();

                    // The disable command is sent again on every idle pass for as long as both
                    // conditions hold.
                    if (!isEnabled() && handler.isIdle())
                        protocol.disable().log(logger);

                    // Called on every idle pass; the counted periodic base, built with 20, decides
                    // when perform actually runs.
                    poller.execute();
                    // Reached only after a poll pass with no exception, so errors clear only after
                    // a clean round trip.
                    resetErrors();
                }
            } catch (IOException | HandlerException ex) {
                logger.error("Error on process", ex);
                handleError(ex);
                // Closing here makes the next iteration take the reopen branch and send init
                // again; clearing the poller state makes the first recycler reading after
                // reconnect get logged.
                protocol.close();
                poller.resetStates();
                sleepRandom(500, 500);
            }
        }

    }

    private class DeviceEvents extends AbstractRecyclerListener {
        /**
         * bill and canStack carry state from onEscrow to the following onStacked; canStack is true
         * only while a stack command is outstanding.
         */
        private Denomination bill;
        private boolean canStack;
        @Override
        public void onInitialized(Status status) throws Exception {
            protocol.enableBillTypes().log(logger);
            protocol.secure().log(logger);
            initDevice();
        }

        @Override
        public void onEscrow(int billType) throws Exception {
            bill = notes.getDenominationByCode(billType);

            logger.info("Insert: {}", CurrencyFormatter.formatDenomination(bill));

            // The safe flag stays false while a note is in escrow, until a return, a stack, a
            // reject, an idle or a unit-disable event sets it back.
            setSafe(false);

            if (isAcceptable(bill)) {
                canStack = true;
                protocol.stackCash().log(logger);
            } else {
                protocol.returnCash().log(logger);
                setSafe(true);
            }
        }

        @Override
        public void onStacked(int n) {
            logger.info("onStacked: {} ", n);

            // A stacked event without an accepted escrow credits nothing and only logs; canStack
            // is cleared either way, so one escrow credits at most once.
            if (canStack) {
                stackDenomination(bill, n);
                notifyEvent(7);
            } else {
                logger.error("Flag CanStack is not set, Can't add bill");
            }
            setSafe(true);
            canStack = false;
        }

        @Override
        public void onUnitDisable() {
            logger.info("onUnitDisable");
            setSafe(true);
            try {
                // getDataOrThrow throws CodeException on a failed response; that case and an
                // IOException are both only logged.
                int[] levels = protocol.getRecyclerLevels().getDataOrThrow();
                for (int i = 0; i< levels.length;i++) {
                    // Boxes below 75 are set back to 100; for example, levels {60, 80} update only
                    // box 0.
                    if (levels[i]<75) {
                        logger.info("Update level on box: {}", i);
                        protocol.setRecyclerLevels(i, 100).log(logger);
                    }
                }
            } catch (IOException | CodeException e) {
                logger.error("Error on update levels");
            }
        }

        @Override
        public void onIdle() {
            logger.info("onIdle");
            setSafe(true);
        }

        @Override
        public void onVendValid() throws Exception {
            logger.info("onVendValid");
            protocol.sendInit();
        }

        @Override
        public void onPayValid() throws Exception {
            logger.info("onPayValid");
            protocol.sendInit();
        }

        @Override
        public void onError(int code) {
            logger.info("onBvrState: {}", code);
            // Passes the device code to updateStatus; initDevice later passes 0 once setup
            // completes.
            updateStatus(code);
        }

        @Override
        public void onRecyclerError() throws Exception {
            logger.info("onRecyclerError");
            try {
                // The detailed status is only logged; an IOException is swallowed without its
                // stack trace, and other exceptions reach the handler.
                protocol.getRecyclerStatus().log(logger);
            } catch (IOException e) {
                logger.error("Can't get detail state");
            }
        }

        @Override
        public void onAccepting() {
            notifyEvent(1);
        }

        @Override
        public void onReject(int status, String statusText) {
            // Status 117 sends event 6, 120 sends 3, 121 sends none, and any other status sends 2;
            // the safe flag is restored in every case.
            if (status == 117) {
                notifyEvent(6);
            } else if (status == 120) {
                notifyEvent(3);
            } else if (status == 121) {
                // do nothing
            } else {
                notifyEvent(2);
            }
            setSafe(true);
        }
    }

    /**
     * Reads device identity, rebuilds the note registry and the box map, and publishes DeviceInfo.
     * Any exception here ends the method before updateStatus(0).
     */
    private void initDevice() throws IOException, CodeException {
        // Each query throws on a failed response and aborts initialization; the recycler levels
        // read at the end of this block are discarded.
        ModelInfo modelInfo = protocol.getIdentification().log(logger).getDataOrThrow();
        String bootVersion = protocol.getBootVersion().log(logger).getDataOrThrow();
        RecyclerInfo ri = protocol.getRecyclerInfo().log(logger).getDataOrThrow();
        String rVersion = protocol.getRecyclerFirmware().log(logger).getDataOrThrow();
        String serial = protocol.getSerialNumber().log(logger).getDataOrThrow();
        protocol.getRecyclerLevels().log(logger).getDataOrThrow();

        NoteTable table = protocol.getNoteTable().getDataOrThrow();
        notes = new DenominationRegistry<>();
        SimpleCashInfo cashInfo = new SimpleCashInfo();
        logger.info("Note table:");
        logger.info(String.format("%3s|%s|%8s|%15s|%9s|%9s|%9s",
                "id", "ti", "Dev note", "Acme note", "Box #0", "Box #1", "Box #2"));
        for (NoteEntry note : table.getNotes()) {
            // The device amount is scaled by 100 before parsing, so a note of 50 is parsed as
            // 5000.
            Denomination bill = parseDenomination(note.getCurrency(), note.getAmount()*100);
            notes.register(note.getId(), note, bill);
            cashInfo.add(bill);
            logger.info(String.format("%3d|%02x|%8s|%15s|%9s|%9s|%9s",
                    note.getId(), note.getTypeId(),
                    note.getAmount() + note.getCurrency(),
                    CurrencyFormatter.formatDenomination(bill),
                    getNoteCount(0, bill),
                    getNoteCount(1, bill),
                    getNoteCount(2, bill)
            ));
        }
        logger.info("---");
        logger.info("Mapping: ");
        int[] nid = protocol.getRecyclerNotesId().log(logger).getDataOrThrow();
        // no recycling notes configured yet: take them from the cash profile of the single currency
        if (nid[0] == 0 && nid[1] == 0) {
            logger.info("Try to set recycling denomination ");
            if (cashInfo.getCurrencies().size() == 1) {
                try {
                    List<Denomination> recycling = CurrencyRegistry.getCashProfile(cashInfo.getCurrencies().iterator().next())
                            .getRecycling().getDenominations();
                    logger.info("Recycling denominations: {}", recycling);
                    // At least two profile denominations are required. The first two must both
                    // exist in the registry, or nothing is sent.
                    if (recycling != null && recycling.size() > 1) {
                        NoteEntry[] entries = new NoteEntry[2];
                        for (int i =0;i<2;i++)
                            entries[i] = notes.getValue(recycling.get(i));
                        if (entries[0] != null && entries[1] != null) {
                            logger.info("Set notes to: {}", Arrays.toString(entries));
                            protocol.setRecyclerNotesId(entries[0], entries[1]).log(logger);
                        }
                    }
                } catch (CashProfileException e) {
                    logger.error("Error on get profile", e);
                }
            }
            logger.info("Request recycler notes again");
            // Read again whether or not the set command was sent, so nid always reflects the
            // device.
            nid = protocol.getRecyclerNotesId().log(logger).getDataOrThrow();
        }
        // Both recycler levels are reset to 100 on every initialization.
        for (int i = 0;i<2;i++)
            protocol.setRecyclerLevels(i, 100).log(logger);

        boxes = new NoteBoxMap();
        for (int i =0;i<2;i++) {
            NoteEntry ne = table.getNoteByMask(nid[i]);
            Denomination bill = notes.getDenomination(ne);
            // The box is registered even when its bill is null; the problem notice is the only
            // signal that the box has no denomination.
            boxes.register(i, ne, bill);
            logger.info("    {} -> {}", nid[i], bill);
            if (null == bill) {
                notifyProblem("Recycling box "+(i+1)+ " is not inited");
            }
        }

        DeviceInfo.DeviceInfoBuilder builder = describe("JCM", "iprorc", "1.1.0",
                cashInfo);
        builder.withSerial(serial);
        builder.withFirmware(modelInfo.getSoftwareVersion());
        builder.withModel(modelInfo.getModelNo()+"-"+modelInfo.getStackerType());
        builder.withFirmware1(bootVersion);
        builder.withFirmware2(rVersion);
        builder.withInfo("box count: "+ri.getBoxCount());
        updateInfo(builder.build());
        // Reached only when every query above succeeded, so status 0 means the device is fully
        // described.
        updateStatus(0);
    }

    /**
     * Count of this denomination in the storage box at boxIndex, taken from
     * getStorage().getBoxes().
     */
    protected int getNoteCount(int boxIndex, Denomination denomination) {
        // boxIndex must lie within the storage's box array.
        return getStorage().getBoxes()[boxIndex]
                .getKeeper()
                .getCount(denomination);
    }

    protected long getTimeout() {
        return 1500;
    }

    public int getPollDelay() {
        return 50;
    }
}
