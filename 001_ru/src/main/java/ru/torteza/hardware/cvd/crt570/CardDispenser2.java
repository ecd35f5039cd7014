/*
 * Runs a card dispenser over a serial line from runLoop. When no status is known, runLoop opens
 * the port, resets the device and forbids card insertion. It then takes queued dispense operations
 * one at a time, re-reads the status, and publishes severity and card-at-gate details whenever the
 * status changes. Every card move goes through dispenseTo, which sends a position through Protocol
 * and polls until the low three state bits match. An IOException closes the port and clears the
 * known status, so the next pass starts over with the open-and-reset sequence.
 */
package ru.torteza.hardware.cvd.crt570;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import ru.torteza.hardware.cvd.driver.CardDispenserDriver;
import ru.torteza.hdw.timer.TickSnapshot;
import ru.torteza.hdw.timer.Ticker;
import ru.torteza.hdw.dev.cvd.CvdDescriptor;
import ru.torteza.hdw.dev.cvd.DispenseOperation;
import ru.torteza.hdw.dev.cvd.DispenserConfiguration;
import ru.torteza.hdw.dev.cvd.Dispensing;
import ru.torteza.hdw.dev.cvd.ExtBarcodeReader;
import ru.torteza.io.serial.SerialPort;

public class CardDispenser2 extends CardDispenserDriver {
    private final Protocol protocol;
    /**
     * Receives barcodes from the configured scanner; it stays null when the configuration has no
     * scanner.
     */
    private final ExtBarcodeReader listener;

    public CardDispenser2(SerialPort port, DispenserConfiguration configuration) {
        super(configuration);
        // getAddress is overridable and is called here in the constructor, so an override runs
        // before any subclass field is initialised.
        protocol = new Protocol(port, getAddress());

        if (configuration.getBarcodeScanner() != null) {
            listener = new ExtBarcodeReader();
            configuration.getBarcodeScanner().addListener(listener);
        } else {
            listener = null;
        }
    }

    @Override public CvdDescriptor getDescriptor() {
        return Factory.DESCRIPTOR;
    }

    @Override public void runLoop() throws InterruptedException {
        // A null status means the connection must be set up. prepared starts true, so severity 1
        // is never shown before the first preparation attempt. firstRun makes the next status get
        // published even if its bits are unchanged.
        Status status = null;
        boolean prepared = true;
        boolean firstRun = false;

        while (!Thread.currentThread().isInterrupted()) {
            try {
                // Runs on the first pass and after every IOException, so the device is reset and
                // insertion is forbidden before any operation is taken.
                if (status == null) {
                    logger.info("Open connection");
                    protocol.openConnection();
                    logger.info("    Reset device");
                    protocol.readRS();
                    logger.info("    Prohibit insert action");
                    protocol.sendInsertAction(InsertAction.Prohibit);

                    updateInfo(createDeviceInfo("2.0.0"));
                }

                DispenseOperation operation = operations.poll(100L, TimeUnit.MILLISECONDS);
                if (operation != null) {
                    // Any failure inside an operation is reported to it as Failure, and the loop
                    // keeps running unless the thread was interrupted.
                    try {
                        processOperation(operation);
                    } catch (InterruptedException ie) {
                        logger.error("Notify failure");
                        operation.onState(DispenseOperation.State.Failure);
                        throw ie;
                    } catch (Exception ignored) {
                        logger.error("Notify failure");
                        operation.onState(DispenseOperation.State.Failure);
                    }
                    // A new card is grabbed only when the state bits are 0. Otherwise preparation
                    // is skipped and prepared keeps its previous value.
                    if (protocol.readRF().getState() == 0)
                        prepared = prepareCard();
                    else
                        logger.info("Card in gate, skip prepare");
                    firstRun = true;
                }

                Status update = protocol.readRF();
                if (!update.equals(status) || firstRun) {
                    firstRun = false;
                    logger.info("Current state: {}", update);

                    // Severity is -3 for a blocked gate with state 0, else -5 if jammed, else 1 if
                    // the last preparation failed, else 0. The card-at-gate flag is forced to 0
                    // whenever severity is -3. For example, bits 0x0010 with prepared true give
                    // severity 0 and flag 1.
                    int severity = 0;
                    if (update.isGateBlocked() && update.getState() == 0) severity = -3;
                    else if (update.isJammed()) severity = -5;
                    else if (!prepared) severity = 1;
                    updateStatusDetail(severity, severity != -3 && update.isCardAtGate() ? 1 : 0);

                    if (status != null && status.isGateBlocked() && update.needsReset()) {
                        logger.info("Reset device");
                        protocol.readRS();
                    }

                    // Because && binds tighter than ||, a card is prepared in two cases. The first
                    // is a status with no error bits and state 0 that follows no earlier status, a
                    // gate-blocked one, or one that needed a reset. The second is when bit 1 was
                    // set before and is clear now. For example, the first 0x0000 read after
                    // opening triggers preparation.
                    if (!update.isError()
                        && (status == null || status.isGateBlocked() || status.needsReset())
                        && update.getState() == 0
                        || status != null && status.hasBits(1) && !update.hasBits(1)) {
                        prepared = prepareCard();
                        firstRun = true;
                    }

                    status = update;
                }

                resetErrors();
            } catch (IOException eio) {
                // Clearing status makes the next pass reopen the port and reset the device.
                protocol.closeConnection();
                status = null;

                handleFailure(eio);
            }
        }
    }

    private void processOperation(DispenseOperation operation) throws IOException, InterruptedException {
        logger.info("--------------------------------------------------------------------------------------------------");
        logger.info("Process dispense operation");

        Dispensing dispensing = context.getDispensing();

        if (context.getValidateRegex() != null) {
            listener.clearBarcode();

            logger.info("Needs to check barcode");
            if (context.getBarcodeScanner() == null || !context.getBarcodeScanner().isOk()) { // барсканнера нет либо он не работает
                logger.error("Barcode scanner is not exist or is not operable");
                logger.error("State - failure, finish");
                operation.onState(DispenseOperation.State.Failure);
                return;
            }
            // The card is tried at three gate positions in turn, waiting up to 500 ms for a
            // barcode at each. A missing code therefore costs three moves plus about 1.5 s of
            // waiting.
            dispenseTo(DispensePosition.GateCenter);
            String barcode = listener.awaitBarcode(500L);
            if (barcode == null) {
                dispenseTo(DispensePosition.GateEnd2);
                barcode = listener.awaitBarcode(500);
                if (barcode == null) {
                    dispenseTo(DispensePosition.GateEnd);
                    barcode = listener.awaitBarcode(500);
                }
            }
            logger.info("Barcode: {}", barcode);
            if (barcode == null || !barcode.matches(context.getValidateRegex())) {
                logger.error("Barcode is not exists or not matches '{}'", context.getValidateRegex());
                logger.error("State - failure, finish");
                operation.onState(DispenseOperation.State.Failure);
                protocol.readCP();
                return;
            }

            operation.onBarcode(barcode);
        }

        // dispenseTo succeeds at once, without moving anything, when the device already reports
        // state 0, the state Away waits for.
        if (dispenseTo(DispensePosition.Away)) {
            operation.onState(DispenseOperation.State.CardIssued);

            int userExtractDurationSec = dispensing.getUserExtractDurationSec();
            logger.info("    Card issued, wait for taken, sec={}", userExtractDurationSec);
            TickSnapshot snapshot = Ticker.snapshot();
            // The status is polled every 250 ms; the card counts as taken once all three low state
            // bits are clear.
            while (!snapshot.hasElapsed(userExtractDurationSec, TimeUnit.SECONDS)) {
                if (!protocol.readRF().hasCardInside()) {
                    logger.info("Card is taken, success");
                    operation.onState(DispenseOperation.State.CardTaken);

                    logIssued();
                    return;
                }

                Thread.sleep(250L);
            }

            Dispensing.TimeoutAction timeoutAction = dispensing.getTimeoutAction();
            logger.info("Timeout action: {}", timeoutAction);
            // With Capture the card is pulled back with CP and reported as CardCapture. Any other
            // action reports CardTaken and sends Away again directly, skipping the state check in
            // dispenseTo.
            if (timeoutAction == Dispensing.TimeoutAction.Capture) {
                logger.error("Capture card");
                logRejected();
                operation.onState(DispenseOperation.State.CardCapture);
                protocol.readCP();
                Thread.sleep(100L);
            } else {
                logger.info("Release");
                operation.onState(DispenseOperation.State.CardTaken);

                logIssued();
                protocol.sendPosition(DispensePosition.Away);
                Thread.sleep(100L);
            }
        } else {

            operation.onState(DispenseOperation.State.Failure);
        }

        logger.info("Process complete!");
        logger.info("----------------------------------------------------");
    }

    private boolean prepareCard() throws IOException, InterruptedException {
        logger.info("Prepare card");
        boolean prepared = dispenseTo(DispensePosition.Grab);
        logger.info("Prepared: {}", prepared);
        return prepared;
    }

    /**
     * Returns true without sending anything when the state already matches. Otherwise it sleeps
     * the position's delay, then reads the status up to 20 times 100 ms apart, failing on any
     * error bit or when every read misses. For Grab that is 700 ms plus up to about 2 s of
     * polling.
     */
    private boolean dispenseTo(DispensePosition position) throws IOException, InterruptedException {
        logger.info("Dispense to: {}, {}", position.name(), position);

        if (!protocol.readRF().hasState(position.getState())) {
            protocol.sendPosition(position);
            logger.info("    Sleep: {}", position.getTimeout());
            Thread.sleep(position.getTimeout());

            for (int i = 0; i < 20; i++) {
                Status status = protocol.readRF();
                logger.info("    Current state: {}", status);
                if (status.hasState(position.getState())) {
                    logger.info("    Success");
                    return true;
                } else if (status.isError()) {
                    logger.error("    Device failure");
                    return false;
                }
                Thread.sleep(100L);
            }
            logger.error("    Timeout");
            return false;
        }

        return true;
    }

    protected Integer getAddress() {
        return 0;
    }
}
