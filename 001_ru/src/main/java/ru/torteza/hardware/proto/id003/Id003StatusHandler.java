/*
 * Turns polled device status codes into listener callbacks. Each poll() asks the Id003Client for
 * one Status, drops it if it equals lastStatus, then logs it and calls the listener method for its
 * code; the three power-up codes also send a recycler reset. lastStatus is the only shared state.
 * setLastStatus seeds it, poll() replaces it after each reported change, and any exception clears
 * it so the next successful poll reports its status again. isIdle and isUnitDisabled read the same
 * field.
 */
package ru.torteza.hardware.proto.id003;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

import ru.torteza.io.ByteUtil;

public class Id003StatusHandler {
    /**
     * Code 0x1B is the one poll() treats as initializing. When lastStatus has this code and a
     * different status arrives, onInitialized fires before that status's own callback.
     */
    public static final Status INITIAL_STATUS = new Status(0x1B);
    private final Id003Client api;
    private final Id003StatusListener listener;
    private final Logger logger;

    // Failure sub-code -> error code passed to the listener
    private static final Map<Integer, Integer> failureCodes = new HashMap<>();

    static {
        // Several sub-codes share one error code, e.g. 0xA5 and 0xA6 both give 6. Sub-codes that
        // are not in this map fall back to -7 in poll().
        failureCodes.put(0xA2, 5);
        failureCodes.put(0xA5, 6);
        failureCodes.put(0xA6, 6);
        failureCodes.put(0xA8, 10);
        failureCodes.put(0xA9, -7);
        failureCodes.put(0xAB, 8);
        failureCodes.put(0xAF, 8);
        failureCodes.put(0xB0, 12);
        failureCodes.put(0xB1, 12);
        failureCodes.put(0xB2, 12);
        failureCodes.put(0xB3, 12);
        failureCodes.put(0xC6, 12);
        failureCodes.put(0xC8, 15);
    }

    /**
     * Holds the last status reported to the listener. Null means nothing has been reported yet or
     * the previous poll threw, so the next polled status always counts as a change.
     */
    private Status lastStatus;

    /**
     * All three dependencies are required. A null argument fails here with
     * IllegalArgumentException, not later on the first poll.
     */
    public Id003StatusHandler(Id003Client api, Id003StatusListener listener, Logger logger) {
        if (api == null) {
            throw new IllegalArgumentException("Api is null");
        }
        if (listener == null) {
            throw new IllegalArgumentException("Listener is null");
        }
        if (logger == null) {
            throw new IllegalArgumentException("Logger is null");
        }

        this.api = api;
        this.listener = listener;
        this.logger = logger;
    }

    /**
     * Sets the baseline that poll() compares against. A status equal to the next polled one
     * suppresses its callbacks, and a 0x1B status makes the next different status trigger
     * onInitialized.
     */
    public void setLastStatus(Status lastStatus) {
        this.lastStatus = lastStatus;
    }

    /**
     * Reflects the last reported status, not a fresh query. Returns false while lastStatus is
     * null, including right after a failed poll.
     */
    public boolean isIdle() {
        return lastStatus != null && lastStatus.getCode() == 0x11; //Idling
    }

    public boolean isUnitDisabled() {
        return lastStatus != null && lastStatus.getCode() == 0x1A; //Unit disabled
    }

    /**
     * Runs one query-and-dispatch cycle, so the owner must call it repeatedly. Any exception from
     * the client, a listener or doReset clears lastStatus and is rethrown wrapped in
     * HandlerException.
     */
    public void poll() throws HandlerException {
        try {
            final Status status = api.getStatus();
            switch (status.getCode()) {
                // Codes 0x15 and 0x23 bypass the duplicate check and never update lastStatus.
                // Every poll that returns them fires the callback again, and the status seen
                // before them stays the comparison baseline.
                case 0x15:
                    logger.info("$ Vend valid");
                    listener.onVendValid();
                    break;
                case 0x23:
                    logger.info("$ Pay valid");
                    listener.onPayValid();
                    break;
                default:
                    // Equality covers both code and sub-code. Status(0x13, 5) followed by
                    // Status(0x13, 6) is reported twice, while a repeated Status(0x13, 5) is
                    // reported once.
                    if (status.equals(lastStatus)) {
                        break;
                    }

                    logger.info("Status: {}", status);

                    // Runs before the new status's own switch. So 0x1B followed by 0x11 gives
                    // onInitialized, then onError(0), then onIdle.
                    if (lastStatus != null && lastStatus.getCode() == 0x1B) {
                        logger.info("$ Initialized");
                        listener.onInitialized(status);
                    }

                    switch (status.getCode()) {
                        // Idle, and unit-disabled at 0x1A, send error code 0 to the listener
                        // before their own callback.
                        case 0x11:
                            logger.info("$ Idle");
                            listener.onError(0);
                            listener.onIdle();
                            break;
                        case 0x12:
                            logger.info("$ Accepting");
                            listener.onAccepting();
                            break;
                        case 0x13:
                            logger.info("$ Escrow position, note-id={}", status.getSubCode());
                            listener.onEscrow(status.getSubCode());
                            break;
                        case 0x14:
                            logger.info("$ Stacking to box #{}", status.getSubCode());
                            // subCodeOr(0) passes box 0 when the device sent no sub-code.
                            listener.onStacking(status.subCodeOr(0));
                            break;
                        case 0x16:
                            logger.info("$ Stacked to box #{}", status.subCodeOr(0));
                            listener.onStacked(status.subCodeOr(0));
                            break;
                        case 0x17:
                            // The listener gets the reject sub-code both as its raw value and as
                            // the text returned by CodeNames.
                            final String rejectReason = CodeNames.rejectReason(status.getSubCode());
                            logger.info("$ Reject: {}({})", rejectReason, ByteUtil.formatHexPrefixed(status.getSubCode()));
                            listener.onReject(status.getSubCode(), rejectReason);
                            break;
                        case 0x18:
                            logger.info("$ Return");
                            listener.onReturn();
                            break;
                        case 0x19:
                            logger.info("$ Hold");
                            listener.onHold();
                            break;
                        case 0x1A:
                            logger.info("$ Unit disable");
                            listener.onError(0);
                            listener.onUnitDisable();
                            break;
                        case 0x1B:
                            logger.info("$ Initializing");
                            listener.onInitializing();
                            break;
                        case 0x20:
                            logger.info("$ Paying");
                            listener.onPaying();
                            break;
                        case 0x21:
                            logger.info("$ Collecting");
                            listener.onCollecting(status.subCodeOr(0));
                            break;
                        case 0x22:
                            logger.info("$ Collected from box #{}", status.getSubCode());
                            listener.onCollected(status.subCodeOr(0));
                            break;
                        case 0x24:
                            logger.info("$ Pay stay");
                            listener.onPayStay();
                            break;
                        case 0x25:
                            logger.info("$ Return to box");
                            listener.onReturnToBox();
                            break;
                        case 0x26:
                            logger.info("$ Return pay out note");
                            listener.onReturnPayOut(status.getSubCode());
                            break;
                        case 0x2F:
                            logger.info("$ Return error");
                            listener.onReturnError();
                            break;
                        // Power-up modes are 0 plain, 1 with a bill in the validator and 2 with a
                        // bill in the stacker, as the log texts state. doReset runs after the
                        // listener. If it throws IOException, lastStatus is cleared, so the
                        // power-up status is reported again on the next poll.
                        case 0x40:
                            logger.info("$ Power up");
                            listener.onPowerUp(0);
                            doReset();
                            break;
                        case 0x41:
                            logger.info("$ Power up with bill in validator");
                            listener.onPowerUp(1);
                            doReset();
                            break;
                        case 0x42:
                            logger.info("$ Power up with bill in stacker");
                            listener.onPowerUp(2);
                            doReset();
                            break;
                        // Codes 0x43 to 0x46 map to error codes 1 to 4 and have no separate
                        // callback.
                        case 0x43:
                            logger.info("$ Stack overflow");
                            listener.onError(1);
                            break;
                        case 0x44:
                            logger.info("$ Stack out");
                            listener.onError(2);
                            break;
                        case 0x45:
                            logger.info("$ Bill jamm in head");
                            listener.onError(3);
                            break;
                        case 0x46:
                            logger.info("$ Bill jamm in stack");
                            listener.onError(4);
                            break;
                        case 0x47:
                            logger.info("$ Pause");
                            listener.onPause();
                            break;
                        case 0x48:
                            logger.info("$ Cheat?");
                            listener.onCheat();
                            break;
                        case 0x49:
                            final String failureReason = CodeNames.failureReason(status.getSubCode());
                            logger.info("$ Failure: {}({})", failureReason, ByteUtil.formatHexPrefixed(status.getSubCode()));
                            // Example: sub-code 0xB1 gives onError(12). A sub-code that is not in
                            // the map gives -7, and so does a missing one, because
                            // HashMap.get(null) returns null here.
                            Integer failureCode = failureCodes.get(status.getSubCode());
                            if (failureCode == null) {
                                failureCode = -7; //Unknown failure
                            }
                            listener.onError(failureCode);
                            break;
                        case 0x4C:
                            logger.info("$ Recycler error");
                            listener.onRecyclerError();
                            break;
                        // Unknown codes still update lastStatus below, so a repeated unknown
                        // status is reported only once.
                        default:
                            logger.info("$ Unknown status: {}", status);
                            listener.onUnknownStatus(status);
                            break;
                    }

                    // Reached only after the callbacks return normally. If one throws, the catch
                    // clears lastStatus instead, so the status is retried as new.
                    lastStatus = status;
            }
        } catch (final Exception e) {
            lastStatus = null;
            throw new HandlerException(e);
        }
    }

    /**
     * Overridable hook for the power-up reset. The reset result is only logged, not checked, and
     * an IOException propagates into poll()'s failure path.
     */
    protected void doReset() throws IOException {
        logger.info("Do reset");
        api.resetRecycler().log(logger);
    }
}
