/*
 * Runs a polling loop for an ID003 bill acceptor. On the first pass, or after a lost connection,
 * it opens the port and runs a ready check, then reads one status every 150 ms and reacts to it.
 * Enable and disable commands are checked on every poll, so the device follows isEnabled. Logging,
 * status updates, events and escrow handling run only when the status differs from the previous
 * poll. An escrowed bill is looked up in the denomination table, then stacked or rejected
 * according to isAcceptable, and it is credited when the stacked status follows. Device details
 * are read once by initDevice, when the status leaves 0x1B. Any IOException closes the port and
 * starts over from the open step.
 */
package ru.torteza.hardware.bvr.id003;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

import ru.ralriro.currency.Denomination;
import ru.ralriro.model.hardware.DeviceId;
import ru.ralriro.model.hardware.DeviceInfo;
import ru.torteza.hdw.dev.cpd.SimpleCashInfo;
import ru.torteza.hdw.dev.cpd.cash.CashAcceptorDriverBase;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.util.HexUtils;
import ru.torteza.storage.io.Serializator;

/**
 * Драйвер купюроприемника с протоколом ID003
 */
public class Id003Device extends CashAcceptorDriverBase {

    /**
     * Protocol layer built over the same serial port that is passed to the base class; every
     * device command of this driver goes through it.
     */
    private final Id003Protocol protocol;
    /**
     * Currency code handed to loadTable at the start of work to build the denomination table.
     */
    private final String currencyCode;
    private final Logger log;
    /**
     * Counts calls to retryCheckReady. It is cleared whenever status 0x1A or 0x11 is seen.
     */
    private int resetAttempts;
    /**
     * Maps the data byte of an escrow status (0x13) to its bill. It is replaced by loadTable each
     * time work starts, and a code absent from it makes findDenomination return null.
     */
    private Map<Integer, Denomination> denominations = new HashMap<Integer, Denomination>();
    /**
     * Set true when the device reaches idle (0x11) and false when accepting is switched off. While
     * it is false, the next enable also calls updateStatusDetail(0, 1), before the idle handling
     * sets it true.
     */
    private boolean canStack;

    public Id003Device(SerialPort port, String currencyCode, Serializator serializator, Logger log) {
        // The device id pairs 3 with the type string of Id003Factory.DESCRIPTION.
        super(new DeviceId(3, Id003Factory.DESCRIPTION.getType()),
                port,
                serializator,
                log
        );
        this.protocol = new Id003Protocol(port, log);
        this.currencyCode = currencyCode;
        this.log = log;

    }

    @Override
    protected int getBoxType() {
        return 1000;
    }

    /**
     * Основной цикл опроса устройства
     *
     * @throws InterruptedException
     */
    @Override
    protected void work() throws InterruptedException {
        // Status of the previous poll. Null means the port must be opened and the ready check
        // repeated before polling; this is how both the first pass and recovery after an
        // IOException start.
        StatusMessage lastStatus = null;
        // Set when a bill reaches escrow and is sent to be stacked. Only while it is set does the
        // stacked status 0x16 credit escrowAmout; a 0x16 without an accepted escrow before it only
        // logs an error.
        boolean escrowPending = false;

        Denomination escrowAmout = null;

        denominations = loadTable(currencyCode);

        while (!Thread.currentThread().isInterrupted()) {
            try {

                if (lastStatus == null) {
                    log.info("Last status is null. Send reset");
                    protocol.open();
                    log.info("Port is open. Reset");
                    // checkReady throws IOException unless the reply is exactly the single byte
                    // 0x50, so a wrong answer sends control to the catch block and the whole open
                    // sequence is tried again.
                    protocol.checkReady();
                    log.info("Done, start pooling");
                }

                //Получить новый статус от устройства.
                sleep(150);
                StatusMessage status = protocol.readStatus();
                if (!status.equals(lastStatus)) {
                    log.info("Current status: " + status);
                }

                // Если процесс инициализации завершен
                if (lastStatus != null) {
                    if (lastStatus.getCode() == 0x1B) {
                        if (!lastStatus.equals(status)) {
                            initDevice(status);
                        }
                    }
                }


                //post request
                switch (status.getCode()) {
                    // Both 0x1A and 0x11 clear the recovery counter, giving retryCheckReady
                    // fresh attempts after the device returns to these states.
                    case 0x1A:
                        resetAttempts = 0;
                        if (isEnabled()) {
                            this.protocol.disableAccepting();
                            canStack = false;
                        }
                        break;
                    case 0x11:
                        resetAttempts = 0;
                        if (!isEnabled()) {
                            this.protocol.enableAccepting();
                            if (!canStack) {
                                updateStatusDetail(0, 1);
                            }
                        }
                        break;

                }


                // Everything below reacts to transitions only, so a repeated status neither logs
                // nor notifies twice.
                if (status.equals(lastStatus)) {
                    continue;
                }

                switch (status.getCode()) {
                    case 0x1B:
                        log.info("init");
                        break;
                    case 0x40:
                    case 0x41:
                    case 0x42:
                        log.info("Power up");
                        // The ready check is sent again after a power-up status; if it fails, the
                        // IOException path resets the connection.
                        protocol.checkReady();
                        break;
                    case 0x47:
                        log.info("Pause");
                        updateStatus(0x03);
                        break;
                    case 0x19:
                        log.info("Hold");
                        break;
                    case 0x11:
                        log.info("idle");
                        canStack = true;
                        updateStatus(0x0);
                        setSafe(true);
                        break;
                    case 0x12:
                        log.info("Accepting");
                        notifyEvent(1);
                        break;
                    case 0x13:
                        log.info("Escrow position");
                        log.info("code=" + status.getData());
                        // The escrow data byte is the key into denominations. setSafe(false) holds
                        // until the reject branch below or a later status such as 0x16, 0x17 or
                        // 0x11 sets it back to true.
                        escrowPending = true;
                        escrowAmout = findDenomination(status.getData());
                        setSafe(false);
                        if (isAcceptable(escrowAmout)) {
                            protocol.stackEscrow();
                        } else {
                            escrowPending = false;
                            log.info("Stack cash is not permit");
                            protocol.rejectEscrow();
                            setSafe(true);
                        }

                        break;
                    case 0x16:
                        if (escrowPending) {
                            // Credits the bill looked up at escrow time and fires event 7. The
                            // flag is cleared right after, so the same escrow cannot be credited
                            // twice.
                            stackDenomination(escrowAmout);
                            notifyEvent(7);
                        } else {
                            log.error("Flag CanStack is not set, Can't add bill");
                        }
                        setSafe(true);
                        escrowPending = false;
                        break;
                    case 0x18:
                        log.info("Return");
                        break;
                    case 0x17:
                        // Reject subcodes map to events as follows: 0x75 to 6, 0x78 to 3, 0x79 to
                        // no event, and every other listed code to 2. An unlisted subcode is
                        // reported once as a problem, and all branches end with setSafe(true).
                        switch (status.getData()) {
                            case 0x71:
                                log.info("Reject: insert error");
                                notifyEvent(2);
                                break;
                            case 0x72:
                                log.info("Reject: mag error");
                                notifyEvent(2);
                                break;
                            case 0x73:
                                log.info("Reject: previos bill in head");
                                notifyEvent(2);
                                break;
                            case 0x74:
                                log.info("Reject: multiple factor error");
                                notifyEvent(2);
                                break;
                            case 0x75:
                                log.info("Reject: transport error");
                                notifyEvent(6);
                                break;
                            case 0x76:
                                log.info("Reject: denominating assession error");
                                notifyEvent(2);
                                break;
                            case 0x77:
                                log.info("Reject: photo pattern error 1");
                                notifyEvent(2);
                                break;
                            case 0x78:
                                log.info("Reject: photo level error");
                                notifyEvent(3);
                                break;
                            case 0x79:
                                log.info("Reject: inhibit error");
                                break;
                            case 0x7A:
                                log.info("Reject: 0x7a");
                                notifyEvent(2);
                                break;
                            case 0x7B:
                                log.info("Reject: operation error");
                                notifyEvent(2);
                                break;
                            case 0x7C:
                                log.info("Reject: rejecting action by remaining of bill and such");
                                notifyEvent(2);
                                break;
                            case 0x7D:
                                log.info("Reject: length error");
                                notifyEvent(2);
                                break;
                            case 0x7E:
                                log.info("Reject: photo pattern error 2");
                                notifyEvent(2);
                                break;
                            default:
                                notifyProblemOnce("Unknown substate " + HexUtils.formatHexByte(status.getData()) + " for state " + HexUtils.formatHexByte(status.getCode()));
                        }
                        setSafe(true);
                        break;
                    case 0x15:
                        log.info("Vend valid");
                        break;
                    case 0x1A:
                        log.info("unit disable");
                        updateStatus(0x0);
                        setSafe(true);
                        break;
                    case 0x49:
                        // Several failure subcodes also call retryCheckReady to try a ready
                        // check. An unknown subcode sets error -7.
                        switch (status.getData()) {
                            // Motor failures report 6 for transport and 5 for stack. 0xAB and 0xAF
                            // both report 8. 0xB0 to 0xB3 report 0xc, but only 0xB0, 0xB1 and 0xB2
                            // try another ready check.
                            case 0xA5:
                            case 0xA6:
                                log.info("Fail: transport motor");
                                updateStatus(0x6);
                                break;
                            case 0xA2:
                                log.info("Fail: stack motor");
                                updateStatus(0x5);
                                break;
                            case 0xAB:
                                log.info("Fail: init stack");
                                updateStatus(0x8);
                                break;
                            case 0xAF:
                                log.info("fail: validator head remove");
                                updateStatus(0x8);
                                break;
                            case 0xB0:
                                log.info("fail: boot rom  failure");
                                updateStatus(0xc);
                                retryCheckReady();
                                break;
                            case 0xB1:
                                log.info("fail: external rom  failure");
                                updateStatus(0xc);
                                retryCheckReady();
                                break;
                            case 0xB2:
                                log.info("fail: rom  failure");
                                updateStatus(0xc);
                                retryCheckReady();
                                break;
                            case 0xB3:
                                log.info("fail: external rom  write failure");
                                updateStatus(0xc);
                                break;
                            default:
                                notifyProblemOnce("Unknown substate " + HexUtils.formatHexByte(status.getData()) + " for state " + HexUtils.formatHexByte(status.getCode()));
                                updateStatus(-7);
                                break;
                        }
                        break;
                    case 0x14:
                        log.info("Stacking");
                        break;
                    case 0x43:
                        log.info("Stask overflow");
                        updateStatus(0x1);
                        break;
                    case 0x44:
                        log.info("Stack out");
                        updateStatus(0x2);
                        break;
                    case 0x45:
                        // Jams report 3 for the head or 4 for the stack and then try a ready check
                        // through retryCheckReady.
                        log.info("Bill jamm in head");
                        updateStatus(0x3);
                        retryCheckReady();
                        break;
                    case 0x46:
                        log.info("Bill jamm in stack");
                        updateStatus(0x4);
                        retryCheckReady();
                        break;
                    case 0x48:
                        log.info("Cheat?");
                        break;
                    default:
                        notifyProblemOnce("Unknown event type " + HexUtils.formatHexByte(status.getData()));
                        break;

                }

                // Stored only after the status has been fully handled; an exception during
                // handling leaves it to be reset to null below.
                lastStatus = status;
            } catch (IOException ex) {
                // After the error is reported and sleepRandom pauses, lastStatus = null makes the
                // next loop pass reopen the port that is closed here.
                handleError(ex);
                sleepRandom(500, 500);
                lastStatus = null;
                protocol.close();
            }
        }
    }

    /**
     * Reads model, stacker type, interface, firmware and boot version into a DeviceInfo and
     * publishes it with updateInfo; the bill list comes from the loaded denominations. The enabled
     * and secure bill type commands are sent only when the new status is 0x1A. Any IOException
     * propagates to work, which resets the connection.
     */
    private void initDevice(StatusMessage status) throws IOException {
        log.debug("Init done. Set options");
        SimpleCashInfo cashInfo = new SimpleCashInfo();
        cashInfo.addAll(denominations.values());
        DeviceInfo.DeviceInfoBuilder ib = describe("", "ID003", "3.0.0", cashInfo);
        Id003Info info = protocol.readInfo();
        // Model is shown as modelNo-stackerType, for example "M1-S2".
        ib.withModel(info.getModelNo() + "-" + info.getStackerType());
        ib.withProto(info.getInterfaceType());
        ib.withFirmware(info.getSoftwareVersion());
        String bootVer = protocol.readBootVersion();
        ib.withFirmware1("boot=" + bootVer);
        log.info("boot version=" + bootVer);
        updateInfo(ib.build());

        if (status.getCode() == 0x1A) {
            log.debug("Set enable bill types");
            protocol.setEnabledBillTypes();
            log.debug("Set secure bill types");
            protocol.setSecureBillTypes();
        }

    }

    /**
     * Counts every call but sends checkReady only while the count is below 5. Calls 1 to 4 send
     * it; the fifth and later calls only raise the counter until status 0x1A or 0x11 resets it to
     * 0.
     */
    private void retryCheckReady() throws IOException {
        this.resetAttempts++;
        if (resetAttempts < 5) {
            protocol.checkReady();
        }
    }

    private Denomination findDenomination(int amount) {
        return denominations.get(amount);
    }
}
