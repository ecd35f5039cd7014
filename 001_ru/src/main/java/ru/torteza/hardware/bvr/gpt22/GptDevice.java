/*
 * Drives a bill acceptor by polling it every 250 ms and turning changes in its status bits into
 * calls on the cash-acceptor base class. work() opens and resets the device whenever there is no
 * previous status, that is on the first pass and after any I/O error. It then reads the status,
 * aligns the hardware enable mask with isEnabled(), and reacts to each flag only on the pass where
 * the flag turns on. A bill in escrow is stacked or returned depending on isAcceptable, and the
 * stacking flag links that decision to the later Stacked event that credits the bill.
 */
package ru.torteza.hardware.bvr.gpt22;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

import ru.ralriro.currency.Denomination;
import ru.ralriro.model.hardware.DeviceId;
import ru.ralriro.model.hardware.DeviceInfo;
import ru.torteza.hdw.dev.cashacc.BvrState;
import ru.torteza.hdw.dev.cashacc.CashInOperation;
import ru.torteza.hdw.dev.cpd.SimpleCashInfo;
import ru.torteza.hdw.dev.cpd.cash.CashAcceptorDriverBase;
import ru.torteza.io.ByteUtil;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.storage.io.Serializator;

public class GptDevice extends CashAcceptorDriverBase {

    private final GptProtocol protocol;
    private final Logger logger;
    private final String currency;

    /**
     * Replaced at the start of every work() with the table for the configured currency. It is
     * keyed by the bill type from the status.
     */
    private Map<Integer, Denomination> denominations = new HashMap<>();

    public GptDevice(SerialPort port, Serializator storage, String currency,
            Logger logger) {
        super(new DeviceId(3, Factory.DESCRIPTION.getType()),
                port, storage, logger);
        this.protocol = new GptProtocol(port, logger);
        this.currency = currency;
        this.logger = logger;
    }

    @Override
    protected int getBoxType() {
        return 1000;
    }

    @Override
    protected void work() throws InterruptedException {

        // Null means the device must be opened and reset on the next pass; the catch block sets it
        // back to null after any IOException.
        GptStatus status = null;
        GptStatus prevStatus;
        boolean stacking = false;
        denominations = loadTable(currency);

        while (!Thread.currentThread().isInterrupted()) {
            prevStatus = status;
            sleep(250);
            try {

                if (prevStatus == null) {
                    logger.info("Try to open port");
                    protocol.open();
                    reset();
                }
                status = protocol.readStatus();

                // The mask is resent on every pass while the enabled state and the idling bit
                // disagree, not only when isEnabled() changes.
                if (isEnabled()) {
                    if (!status.isIdling()) {
                        logger.info("Enable hardware");
                        protocol.setHardwareEnabled(0xFFFF);
                    }
                } else {
                    if (status.isIdling()) {
                        logger.info("Disable hardware");
                        protocol.setHardwareEnabled(0x0000);
                    }
                }

                if (!status.equals(prevStatus)) {
                    protocol.logStatus(status);
                }

                // Each block below fires once per rising edge of its flag: when the previous
                // status lacked the flag, or on the first read after a reset, where prevStatus is
                // null.
                if (status.isIdling() && (prevStatus == null || !prevStatus.isIdling())) {
                    logger.info("Idling");
                    updateStatus(0);
                }

                if (status.isAccepting() && (prevStatus == null || !prevStatus.isAccepting())) {
                    logger.info("Accepting");
                    notifyEvent(1);
                    // This pause blocks the whole loop for 2 s, so no status is read and no other
                    // event is handled during it.
                    Thread.sleep(2000);
                }

                if (status.isEscrow() && (prevStatus == null || !prevStatus.isEscrow())) {
                    // The bill type from the status selects the denomination, and a type missing
                    // from the table yields null; setSafe goes back to true on the return path or
                    // after the Stacked edge.
                    setSafe(false);
                    logger.info("Escrow position");

                    if (isAcceptable(denominationFor(status))) {
                        logger.info("Stack bill...");
                        // Records that this driver sent the stack command, so the Stacked edge
                        // below credits the bill only in that case.
                        stacking = true;
                        protocol.stackBill();
                    } else {
                        protocol.returnBill();
                        setSafe(true);
                    }
                }

                if (status.isStacking() && (prevStatus == null || !prevStatus.isStacking())) {
                    logger.info("Stacking");
                }

                // The denomination is looked up again from the stacked status, whose low five bits
                // carry the bill type just as in escrow.
                if (status.isStacked() && (prevStatus == null || !prevStatus.isStacked())) {
                    logger.info("Stacked");
                    updateState(new BvrState(0));
                    // Without a preceding stack command the bill is logged as an error and not
                    // credited, but setSafe(true) still runs.
                    if (stacking) {
                        stackDenomination(denominationFor(status));
                        notifyEvent(7);
                        stacking = false;
                    } else {
                        logger.error("Flag CanStack is not set, Can't add bill");
                    }
                    setSafe(true);
                }

                if (status.isReturning() && (prevStatus == null || !prevStatus.isReturning())) {
                    logger.info("Returning");
                }

                if (status.isReturned() && (prevStatus == null || !prevStatus.isReturned())) {
                    logger.info("Returned");
                }

                if (status.isCheated() && (prevStatus == null || !prevStatus.isCheated())) {
                    logger.info("Cheated");
                    notifyFraud(CashInOperation.FraudMarker.CHEAT);
                }

                if (status.isRejected() && (prevStatus == null || !prevStatus.isRejected())) {

                    final int code = status.rejectCode();
                    logger.info("Rejected, code: " + ByteUtil.formatHexInts(new int[]{code})
                            + ", cause: " + protocol.describeReject(code));

                    notifyEvent(2);

                    // Reject codes 7, 8, 12 and 18 are reported as validation fraud and every
                    // other code as accepting fraud; both follow event 2.
                    if (code == 7 || code == 8 || code == 12 || code == 18) {
                        notifyFraud(CashInOperation.FraudMarker.VALIDATION);
                    } else {
                        notifyFraud(CashInOperation.FraudMarker.ACCEPTING);
                    }
                }

                if (status.isJammed() && (prevStatus == null || !prevStatus.isJammed())) {
                    logger.info("Jammed");
                    updateStatus(3);
                }

                if (status.isStackerFull() && (prevStatus == null || !prevStatus.isStackerFull())) {
                    logger.info("StackerFull");
                    updateStatus(1);
                }

                if (status.isStackOut() && (prevStatus == null || !prevStatus.isStackOut())) {
                    logger.info("Stack out");
                    updateStatus(2);
                }

                if (status.isPowerOn() && (prevStatus == null || !prevStatus.isPowerOn())) {
                    logger.info("Power on");
                }

                if (status.isPowerOnWithBill() && (prevStatus == null || !prevStatus.isPowerOnWithBill())) {
                    logger.info("Power on with bill");
                }

                if (status.isInhibit() && (prevStatus == null || !prevStatus.isInhibit())) {
                    logger.info("Inhibit");
                    // An inhibit edge also sends the software disable command to the device.
                    protocol.setEnabled(false);
                }
                // Reached only when every command of this pass succeeded.
                resetErrors();

            } catch (IOException ex) {
                // Any IOException lands here, including one from a failed open or reset. Clearing
                // status and closing the port makes the next pass reopen and reset from scratch.
                handleError(ex);
                sleepRandom(500, 500);
                status = null;
                protocol.close();
            }
        }
    }

    private Denomination denominationFor(GptStatus status) {
        return denominations.get(status.billType());
    }

    /**
     * Brings the device to a known state after opening: reset command, a 3.5 s wait, mode 3,
     * stacking and software enable off, hardware mask 0. It then publishes device info built from
     * the current denomination table and the firmware and serial read from the device. Any
     * IOException aborts it and is handled by the catch in work().
     */
    private void reset() throws IOException, InterruptedException {
        logger.info("------------------------------------------------------------------------");
        logger.info("Reset");
        this.protocol.reset();
        Thread.sleep(3500);
        logger.info("Success");
        this.protocol.setMode(3);
        this.protocol.setStacking(false);
        this.protocol.setEnabled(false);
        this.protocol.setHardwareEnabled(0x0000);

        logger.info("--------------------------");
        logger.info("Bill validator info:");
        SimpleCashInfo cashInfo = new SimpleCashInfo();
        cashInfo.addAll(denominations.values());
        DeviceInfo.DeviceInfoBuilder builder = describe("Aurora", "GPT", "2.0.0", cashInfo);
        builder.withFirmware(protocol.readVersion());
        builder.withSerial(protocol.readSerial());

        updateStatus(0);
        logger.info("---");

        updateInfo(builder.build());
    }

}
