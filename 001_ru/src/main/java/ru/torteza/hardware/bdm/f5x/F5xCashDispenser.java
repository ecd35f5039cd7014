/*
 * Drives an F5x note dispenser over a serial port as a NoteDispenserWorker, with the base class
 * calling these hooks. checkHardware opens the device link and reads its identity, onIdle polls
 * status and pushes per-cassette box states, applyNoteDimensions reprograms the device only when
 * note sizes change, and dispenseCounts moves notes to storage and then presents them on F56
 * models. The hooks share lastStatus, cassetteDimensions, info and deviceInfo; resetAfterError
 * closes the link and clears deviceInfo and lastStatus so the next checkHardware reopens it.
 * deliverNotes reads info, which only checkHardware sets, so a successful checkHardware must come
 * before any dispense that moves notes.
 */
package ru.torteza.hardware.bdm.f5x;

import java.io.IOException;
import java.util.Arrays;

import org.slf4j.Logger;

import ru.ralriro.currency.Dimensions2;
import ru.ralriro.model.hardware.DeviceId;
import ru.ralriro.model.hardware.DeviceInfo;
import ru.torteza.hdw.CodeException;
import ru.torteza.hdw.dev.cashdisp.CashDispenserDescriptor;
import ru.torteza.hdw.dev.cashdisp.boxed.BoxResult;
import ru.torteza.hdw.dev.cashdisp.BoxState;
import ru.torteza.hdw.dev.cashdisp.dispense.NoteDispenserWorker;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.storage.io.Serializator;

public class F5xCashDispenser extends NoteDispenserWorker {

    private static final CashDispenserDescriptor dispenserConfig = new CashDispenserDescriptor(500, 50, 2, 20);

    private final Logger logger;

    /**
     * Device client on the same serial port handed to the base class; every device command in this
     * class goes through it.
     */
    private final F5xDevice client;
    private DeviceInfo deviceInfo;
    /**
     * Last polled status, null before the first successful poll and after resetAfterError; onIdle
     * compares against it so only changes are reported.
     */
    private F5xStatus lastStatus;
    /**
     * Per-cassette limits read back from the device on the last status change; applyNoteDimensions
     * compares new limits against it, and resetAfterError does not clear it.
     */
    private CassetteConstraints[] cassetteDimensions;
    private F5xInfo info;

    public F5xCashDispenser(String port, SerialPort portReal, Serializator storage, Logger logger) {
        super(new DeviceId(16, port), portReal, storage, dispenserConfig, logger);
        this.logger = logger;
        client = new F5xDevice(portReal, logger);
    }

    @Override
    public int getLimit() {
        return 20;
    }

    @Override
    protected BoxResult[] dispenseCounts(int[] counts) throws IOException {

        logger.info("<<=================================================================================================");
        logger.info("Make dispense");
        logger.info("Counts: {}", Arrays.toString(counts));

        BillDemand[] demands = new BillDemand[counts.length];

        // One demand per cassette, in the same order as counts; the two trailing arguments are the
        // same for every cassette.
        for (int i = 0; i < counts.length; i++) {
            demands[i] = new BillDemand(counts[i], 2, 2);
        }

        logger.info("Mode to storage");
        DispenseResult storaged = client
                .dispense(new DispenseRequest(DispenseRequest.Type.MoveToStorage, demands))
                .log(logger).getData();

        logger.info("Build result: ");
        int dispensedTotal = 0;
        BoxResult[] results = new BoxResult[counts.length];

        // Assumes the reply lists at least counts.length cassettes, indexed the same way as the
        // request.
        for (int i = 0; i < counts.length; i++) {
            logger.info("Cassette #" + i);
            CassetteDispense dispense = storaged.getCassetteDispenses()[i];
            logger.info("    dispensed: " + dispense.getDispensed());
            logger.info("    rejected: " + dispense.getRejected());
            logger.info("    statistics: " + dispense.getStatistics());

            // The middle value is dispensed plus rejected, e.g. 5 dispensed and 1 rejected gives
            // BoxResult(5, 6, 1).
            results[i] = new BoxResult(dispense.getDispensed(), dispense.getDispensed() + dispense.getRejected(), dispense.getRejected());
            dispensedTotal += dispense.getDispensed();
        }

        logger.info("---");

        // Presenting is skipped when no cassette dispensed anything, so an all-rejected request
        // never reaches deliverNotes.
        if (dispensedTotal > 0) {
            deliverNotes();
        }

        return results;
    }

    private void deliverNotes() throws IOException {
        // Only models whose name starts with F56 get the present, wait and shutter sequence;
        // others only log.
        if (info.getModel().startsWith("F56")) {
            logger.info("Wait for take money");
            try {

                // getDataOrThrow turns an error reply into CodeException, which skips the wait and
                // shutter steps and is only logged below.
                client
                        .transport(new Transportation(Transportation.Action.Front,
                                Transportation.DischargeAmount.Standart,
                                Transportation.Operation.Deliver))
                        .log(logger)
                        .getDataOrThrow();

                logger.info("Wait for take money");

                // If the device reports ready within waitReady(5000), the shutter is closed;
                // otherwise the notes are retrieved to capture and the shutter closed with
                // push-out.
                if (client.waitReady(5000)) {

                    logger.info("Done, close shutter");
                    client.transport(new Transportation(Transportation.Action.Front,
                            Transportation.DischargeAmount.Standart,
                            Transportation.Operation.CloseShutter)).log(logger);

                } else {
                    logger.info("No understanding what to do");
                    client.retrieve(F5x.BillRetrieval.FrontStoreToCapture);
                    // тут выталкиваем все что там вообще есть в ящик
                    client.transport(new Transportation(Transportation.Action.Front,
                            Transportation.DischargeAmount.PushOut,
                            Transportation.Operation.CloseShutter));
                }
            } catch (CodeException e) {
                logger.error("Error on wait result", e);
            } catch (InterruptedException e) {
                // Restores the interrupt flag before wrapping, so callers further up can still see
                // the interruption.
                Thread.currentThread().interrupt();
                throw new IOException(e);
            }
        } else {
            logger.info("Presenter missing");
        }

    }

    @Override
    protected void onIdle() throws IOException {
        try {
            // An error reply becomes CodeException, caught below, so a failed poll is logged and
            // skips updateStatus.
            F5xStatus status = client.getState().getDataOrThrow();

            // Equality ignores the shutter and media masks, so a change in only those does not
            // enter this block.
            if (!status.equals(lastStatus)) {
                logger.info("Current state: ");
                logger.info("    ER: {}", status.getErrorRegister());
                logger.info("    SR: {}", status.getSensorRegister());
                // Rebuilt on every status change from the constraints the device currently reports
                // per cassette.
                cassetteDimensions = new CassetteConstraints[status.getCassetteStatuses().size()];
                for (int i = 0; i < status.getCassetteStatuses().size(); i++) {
                    CassetteStatus cStatus = status.getCassetteStatuses().get(i);
                    logger.info("    {}", cStatus);
                    cassetteDimensions[i] = cStatus.getConstraints();
                }

                logger.info("---");

                for (int i = 0; i < status.getCassetteStatuses().size(); i++) {
                    // With no previous status oldS is null, so every cassette gets a box state on
                    // the first poll after start or reset; otherwise the two lists are indexed in
                    // parallel, assuming the cassette count is unchanged.
                    CassetteStatus oldS = lastStatus != null ? lastStatus.getCassetteStatuses().get(i) : null;
                    CassetteStatus newS = status.getCassetteStatuses().get(i);
                    if (!newS.equals(oldS)) {
                        // Flags are 1 or 0 for out and low level, e.g. a present but low cassette
                        // gives BoxState(0, 1).
                        setBoxState(i, new BoxState(newS.isOut() ? 1 : 0, newS.isLowLevel() ? 1 : 0));
                    }
                }

                lastStatus = status;
            }


            // Reached only when the poll returned data.
            updateStatus(0);

        } catch (CodeException e) {
            logger.error("Error on check state", e);
        }
    }

    @Override
    protected void applyNoteDimensions(Dimensions2[] noteDimensions) throws IOException {
        logger.info("Update dimensions " + Arrays.toString(noteDimensions));
        CassetteConstraints[] newDims = new CassetteConstraints[noteDimensions.length];
        for (int i = 0; i < noteDimensions.length; i++) {
            Dimensions2 dim = noteDimensions[i];
            // Allows 2 either side of the note length, e.g. length 150 and thickness 100 give
            // CassetteConstraints(148, 152, 100).
            newDims[i] = new CassetteConstraints(
                    dim.getLength() - 2,
                    dim.getLength() + 2,
                    dim.getThickness());
        }

        logger.info("Old: {}", Arrays.toString(cassetteDimensions));
        logger.info("New: {}", Arrays.toString(newDims));

        // cassetteDimensions is null before the first status poll, and Arrays.equals with null is
        // false, so init is sent in that case.
        if (!Arrays.equals(newDims, cassetteDimensions)) {
            client.init(newDims).log(logger);
        } else {
            logger.info("Sizes is not change");
        }
    }

    @Override
    protected void resetAfterError() {
        logger.info("Process connection error");
        client.close();
        deviceInfo = null;
        lastStatus = null;
    }

    @Override
    protected boolean isBoxLoaded(int box) {
        // Without a polled status every box counts as not loaded.
        if (lastStatus == null) {
            return false;
        } else {
            return !lastStatus.getCassetteStatuses().get(box).isOut();
        }
    }

    @Override
    protected void checkHardware() throws IOException {
        // Runs only while deviceInfo is null; a CodeException leaves it null so the next call
        // retries the open and the info read.
        if (deviceInfo == null) {
            try {
                client.open();
                info = client.getInfo().log(logger).getDataOrThrow();
                // Vendor and driver are fixed strings; model, firmware and serial come from the
                // device info reply.
                DeviceInfo.DeviceInfoBuilder builder = new DeviceInfo.DeviceInfoBuilder(getDeviceId());
                builder.withVendor("Fujitsu");
                builder.withDriver("1.0.0");
                builder.withModel(info.getModel());
                builder.withFirmware(info.getFirmware());
                builder.withSerial(info.getIdentificationCode());
                deviceInfo = builder.build();
                updateInfo(deviceInfo);
            } catch (CodeException e) {
                logger.error("Error on request data", e);
            }
        }

    }
}
