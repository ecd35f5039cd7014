/*
 * Drives a bill acceptor over a serial port. work() polls the device in a loop, reacts to each
 * state code, and reports events, fraud markers, state changes and stacked denominations to the
 * base class. Opening the port either finishes a firmware download that was left pending or resets
 * the device. After that, leaving the initialising state, or first seeing unit disable, makes
 * initDevice() read the bill table and identification. Firmware updates requested through update()
 * wait in pendingUpdate and run only from the unit-disable branch of the loop, between polls,
 * through the shared CcnetFirmwareUpdater. Any IOException closes the port, and the next pass
 * reopens it from scratch.
 */
package ru.torteza.hardware.bvr.ccnet;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

import ru.ralriro.currency.Denomination;
import ru.ralriro.model.hardware.DeviceId;
import ru.ralriro.model.hardware.DeviceInfo;
import ru.torteza.hdw.UpdateFailureException;
import ru.torteza.hdw.base.Marker;
import ru.torteza.hdw.base.UpdateApi;
import ru.torteza.hdw.base.UpdateListener;
import ru.torteza.hdw.base.UpdateOperation;
import ru.torteza.hdw.dev.cashacc.BvrState;
import ru.torteza.hdw.dev.cashacc.CashInOperation;
import ru.torteza.hdw.dev.cpd.SimpleCashInfo;
import ru.torteza.hdw.dev.cpd.cash.CashAcceptorDriverBase;
import ru.torteza.io.ByteUtil;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.util.HexUtils;
import ru.torteza.storage.io.Serializator;

/**
 * Driver for a CCNET bill acceptor. work() runs the device state machine, keeps a map from
 * bill-table slot to denomination, and flashes firmware between polls.
 */
public class CcnetBillAcceptor extends CashAcceptorDriverBase implements Marker, UpdateApi {

    /**
     * Built on the same serial port as the base class and shared with firmwareUpdater. In the code
     * shown, both polling and flashing are driven from the work() loop.
     */
    private final CcnetProtocol protocol;

    private final Logger logger;

    //счетчик заклинивших купюр
    private int jamCount = 0;

    /**
     * When false, initDevice() skips table entries whose denomination type is 1, so those slots
     * never enter the denominations map.
     */
    private final boolean coinModuleEnabled;

    /**
     * Maps a bill-table slot to its denomination. initDevice() rebuilds it, and the escrow
     * (0x80) and stacked (0x81) states look up the slot number they report.
     */
    private final Map<Integer, Denomination> denominations = new HashMap<Integer, Denomination>();

    /**
     * Set by update() and read and cleared by work() the next time a poll reports unit disable
     * (0x19). A second update() before then replaces the first.
     */
    private UpdateOperation pendingUpdate;

    /**
     * Identification read in the most recent initDevice(). It is only logged and copied into the
     * device info there.
     */
    private CcnetInfo deviceInfo;

    private final CcnetFirmwareUpdater firmwareUpdater;

    public CcnetBillAcceptor(SerialPort sport, Serializator saver, Logger logger, boolean coinModuleEnabled) {
        super(new DeviceId(3, Factory.DESCRIPTION.getName()), sport, saver, logger);
        // The protocol and the firmware updater use the port passed to the base class, and the
        // updater sends its frames through this same protocol object.
        protocol = new CcnetProtocol(sport, logger);
        firmwareUpdater = new CcnetFirmwareUpdater(protocol, logger);
        this.logger = logger;
        this.coinModuleEnabled = coinModuleEnabled;
    }

    @Override
    protected int getBoxType() {
        return 1000;
    }

    /**
     * The update waits in pendingUpdate for the next "unit disable" status.
     */
    @Override
    public void update(UpdateOperation operation) {
        pendingUpdate = operation;
    }

    /**
     * Runs until the thread is interrupted. Each pass sleeps 100 ms, polls once and handles the
     * result. A null lastStatus means the port must be opened again before polling.
     */
    @Override
    public void work() throws InterruptedException {
        CcnetStatus lastStatus = null;

        // Set only after protocol.stack() is sent for an acceptable bill. It is cleared on
        // returning (0x18) and after each stacked report (0x81), whose branch uses it to accept
        // denominations of a type other than 1.
        boolean escrow = false;

        while (!Thread.currentThread().isInterrupted()) {
            try {
                // Null at start and after every IOException, so each connection begins with open,
                // then reset or download.
                if (lastStatus == null) {
                    logger.debug("Last status is null");
                    protocol.open();

                    // When isDownloadMode() is true, the device is treated as being in downloading mode
                    // and the flashing is completed first. Otherwise a reset starts normal
                    // initialisation.
                    if (protocol.isDownloadMode()) {
                        downloadFirmware();
                    } else {
                        logger.info("Send reset");
                        protocol.reset();
                    }

                    sleep(500);
                }

                sleep(100);
                // An IOException from this poll skips the rest of the pass and goes to the catch
                // block below.
                CcnetStatus status = protocol.getStatus();

                // после инициализации или при первом опросе в состоянии "unit disable"
                if ((lastStatus != null) && (lastStatus.getState() == 0x13)
                        && !lastStatus.equals(status)
                        ||
                        ((status.getState() == 0x19) && (lastStatus == null))) {

                    // The condition above reads as (the previous poll was init 0x13 and this one
                    // differs) or (the first poll after opening reports 0x19), because && binds
                    // tighter than ||.
                    logger.info("Current status = {}", status);

                    // Jams in head (0x43) or stack (0x44) and returning (0x18) skip the table
                    // reload. For example, init 0x13 followed by 0x43 calls no initDevice(). Since
                    // lastStatus then becomes 0x43, the reload waits until the device leaves 0x13
                    // again or the port is reopened and first reports 0x19.
                    if ((status.getState() == 0x43)
                            || (status.getState() == 0x44)
                            || (status.getState() == 0x18)) {
                        logger.info("Wrong status, skip reinit");
                    } else {
                        initDevice();
                    }
                }

                // This switch runs on every poll, even when the status repeats. That lets a change
                // in isEnabled() take effect while the device stays in unit disable or idle. The
                // switch after the equality check below only handles changes.
                switch (status.getState()) {
                    case 0x19: // unit disable
                        setSafe(true);
                        // Reaching unit disable or idle clears the jam counter, giving
                        // resetAfterJam() a fresh allowance of resets.
                        jamCount = 0;

                        if (pendingUpdate != null) {
                            UpdateListener listener = pendingUpdate.getListener();
                            // Cleared before flashing, so an update that fails or throws is not
                            // started again on the next unit-disable poll.
                            pendingUpdate = null;
                            flashFirmware(listener);
                        }

                        // While enabled, enableAllBills() is sent on every poll that still reports
                        // 0x19, until the device leaves that state.
                        if (isEnabled()) {
                            protocol.enableAllBills();
                        }
                        break;

                    case 0x14: // idling
                        setSafe(true);
                        jamCount = 0;

                        // Likewise, while disabled, disableAllBills() is repeated on every idle
                        // poll.
                        if (!isEnabled()) {
                            protocol.disableAllBills();
                        }
                        break;
                }

                // An unchanged status ends the pass here. Events, fraud markers and state updates
                // below therefore fire once per change, and neither lastStatus nor resetErrors()
                // is touched.
                if (status.equals(lastStatus)) {
                    continue;
                }

                // The label lets the known fail causes under 0x47 leave this outer switch from
                // inside the nested one.
                statusSwitch:
                switch (status.getState()) {
                    case 0x10:
                    case 0x11:
                    case 0x12:
                        logger.info("Power up");
                        // Each power-up state gets a reset. initDevice() runs only once a later
                        // poll moves away from 0x13.
                        protocol.reset();
                        break;
                    case 0x13:
                        logger.info("Init");
                        break;
                    case 0x14:
                        logger.info("Idle");
                        updateState(new BvrState(0));
                        break;
                    case 0x15:
                        logger.info("Accepting");
                        notifyEvent(1);
                        break;
                    case 0x17:
                        logger.info("Stacking");
                        break;
                    case 0x18:
                        logger.info("Returning");
                        // Returning cancels the stack flag. A stacked report that follows is then
                        // treated as not escrowed and also raises STACK_AFTER_RETURNING.
                        escrow = false;
                        setSafe(true);
                        break;
                    case 0x19:
                        logger.info("Unit disable");
                        updateState(new BvrState(0));
                        break;
                    case 0x1A:
                        logger.debug("Hold");
                        break;
                    case 0x1B:
                        logger.info("Buzy, sleep 100*{} ms", status.getParameter());
                        // The busy parameter counts 100 ms units; for example, 5 gives a 500 ms
                        // pause before the next poll.
                        sleep(status.getParameter() * 100);
                        break;
                    case 0x1C:
                        // A reject that directly follows stacking (0x17) is flagged as fraud
                        // before the cause is decoded.
                        if ((lastStatus != null) && (lastStatus.getState() == 0x17)) {
                            notifyFraud(CashInOperation.FraudMarker.REJECT_AFTER_STACKING);
                        }
                        // Each known reject cause logs and reports an event code, and some add a
                        // fraud marker. An unknown cause is reported through notifyProblemOnce().
                        switch (status.getParameter()) {
                            case 0x60:
                                logger.info("Reject: insert error");
                                notifyEvent(2);
                                notifyFraud(CashInOperation.FraudMarker.ACCEPTING);
                                break;
                            case 0x61:
                                logger.info("Reject: dielectric error");
                                notifyEvent(2);
                                break;
                            case 0x62:
                                logger.info("Reject: previous bill in head");
                                notifyEvent(2);
                                break;
                            case 0x63:
                                logger.info("Reject: multiple factor error");
                                notifyEvent(2);
                                break;
                            case 0x64:
                                logger.info("Reject: transport error");
                                notifyEvent(6);
                                notifyFraud(CashInOperation.FraudMarker.ACCEPTING);
                                break;
                            case 0x65:
                                logger.info("Reject: identification error");
                                notifyEvent(5);
                                notifyFraud(CashInOperation.FraudMarker.VALIDATION);
                                break;
                            case 0x66:
                                logger.info("Reject: verification error");
                                notifyEvent(5);
                                notifyFraud(CashInOperation.FraudMarker.VALIDATION);
                                break;
                            case 0x67:
                                logger.info("Reject: optic error");
                                notifyEvent(3);
                                notifyFraud(CashInOperation.FraudMarker.VALIDATION);
                                break;
                            case 0x68:
                                logger.debug("Reject: inhibit error");
                                break;
                            case 0x6A:
                                logger.info("Reject: operation error");
                                notifyEvent(2);
                                break;
                            case 0x6C:
                                logger.debug("Reject: length error");
                                notifyEvent(4);
                                break;
                            case 0x6D:
                                logger.info("Reject: UV");
                                notifyEvent(2);
                                break;
                            case 0x92:
                            case 0x93:
                            case 0x94:
                            case 0x95:
                                logger.debug("Reject: barcode");
                                notifyEvent(2);
                                break;
                            default:
                                notifyProblemOnce("Unknown reject cause: " + HexUtils.formatHexByte(status.getParameter()));
                                break;
                        }
                        // Every reject path, known or unknown cause, ends with the safe flag set
                        // again.
                        setSafe(true);
                        logger.debug("Reject");
                        break;
                    case 0x80:
                        // The parameter is the bill-table slot. A slot missing from the map yields
                        // null, which is what isAcceptable() receives.
                        Denomination d = denominations.get(status.getParameter());
                        logger.info("Escrow position, note id: {}->{}", status.getParameter(), d);
                        // Safe stays false while the bill is in escrow. It is restored when the
                        // bill is returned here, stacked (0x81), rejected (0x1C) or reported
                        // returning (0x18).
                        setSafe(false);
                        // Acceptable bills get a stack command and set escrow; any other bill is
                        // returned at once.
                        if (isAcceptable(d)) {
                            escrow = true;
                            protocol.stack(); // извлекаем купюру
                        } else {
                            protocol.returnBill();
                            setSafe(true);
                        }
                        break;
                    case 0x81:
                        // Stacking right after a returning status (0x18) is flagged as fraud
                        // before the bill is counted.
                        if ((lastStatus != null) && (lastStatus.getState() == 0x18)) {
                            notifyFraud(CashInOperation.FraudMarker.STACK_AFTER_RETURNING);
                        }
                        Denomination dn = denominations.get(status.getParameter());
                        logger.info("Stacked note id={}->{}", status.getParameter(), dn);

                        // There are three outcomes. An unknown slot is reported as a problem. A
                        // type other than 1 without the escrow flag is reported and not counted.
                        // Anything else is counted through stackDenomination() and event 7; for
                        // example, a mapped slot after a stack command is counted.
                        if (dn == null) {
                            notifyProblem("Unknown bill slot: " + status.getParameter());
                        } else if ((dn.getType() != 1) && !escrow) {
                            notifyProblem("Flag CanStack is not set, Can't add bill");
                        } else {
                            stackDenomination(dn);
                            notifyEvent(7);
                        }
                        setSafe(true);
                        // Cleared so the next bill needs its own stack command before it can be
                        // counted.
                        escrow = false;
                        break;
                    case 0x41:
                        logger.info("Stack overflow");
                        updateState(new BvrState(1));
                        break;
                    case 0x42:
                        logger.info("Stack out");
                        updateState(new BvrState(2));
                        break;
                    case 0x43:
                        logger.info("Bill jamm in head");
                        updateState(new BvrState(3));
                        resetAfterJam();
                        break;
                    case 0x44:
                        logger.info("Bill jamm in stack");
                        updateState(new BvrState(4));
                        resetAfterJam();
                        break;
                    case 0x45:
                        logger.info("Cheat?");
                        notifyFraud(CashInOperation.FraudMarker.CHEAT);
                        break;
                    case 0x46:
                        logger.info("Pause");
                        break;
                    case 0x47:
                        // Known causes exit through break statusSwitch. A plain break would only
                        // leave this inner switch and fall into the unknown-cause report below.
                        switch (status.getParameter()) {
                            case 0x50:
                                logger.info("Fail: stack motor");
                                updateState(new BvrState(5));
                                break statusSwitch;
                            case 0x51:
                            case 0x52:
                                logger.info("Fail: transport motor");
                                updateState(new BvrState(6));
                                break statusSwitch;
                            case 0x53:
                                logger.info("Fail: align motor");
                                updateState(new BvrState(7));
                                break statusSwitch;
                            case 0x54:
                                logger.info("Fail: init stack");
                                updateState(new BvrState(8));
                                break statusSwitch;
                            case 0x55:
                                logger.info("Fail: optic canal");
                                updateState(new BvrState(9));
                                break statusSwitch;
                            case 0x56:
                                logger.info("Fail: magnetic canal");
                                updateState(new BvrState(10));
                                break statusSwitch;
                            case 0x5F:
                                logger.info("Fail: capacitance canal");
                                updateState(new BvrState(11));
                                break statusSwitch;
                            case 0x59:
                                logger.info("Fail: common error");
                                updateState(new BvrState(-7));
                                break statusSwitch;
                            case 0x9B:
                                logger.info("Fail: lost communication with the SmartStick");
                                updateState(new BvrState(-7));
                                break statusSwitch;
                        }
                        // Reached only for fail parameters that match no case above.
                        notifyProblemOnce("Unknown fail cause: " + ByteUtil.formatHexInts(new int[]{status.getParameter()}));
                        updateState(new BvrState(-7));
                        break;
                    case 0x82:
                        logger.info("Bill returned");
                        break;
                    default:
                        notifyProblemOnce("Unknown poll state: " +
                                ByteUtil.formatHexInts(new int[]{status.getState()}));
                        break;
                }

                // Stored only after a changed status has been handled, so the next poll compares
                // against it.
                lastStatus = status;

                // Runs only on passes that saw a changed status and threw no IOException.
                resetErrors();

            } catch (IOException e) {
                // Closing the port and nulling lastStatus make the next pass reopen it, reset or
                // finish a download, and apply the init check again.
                handleError(e);
                protocol.close();
                sleepRandom(500, 500);
                lastStatus = null;
            }
        }
    }

    /**
     * Если купюроприемник заклинил, пытаемся сбросить его автоматически,
     * но не более четырех раз подряд.
     *
     * @throws IOException
     */
    private void resetAfterJam() throws IOException {
        jamCount++;
        // The counter is checked after incrementing. Jams 1 to 4 send a reset; from the fifth jam
        // on, none is sent until unit disable or idle sets the counter back to 0. Each jam state
        // is counted only when it is newly reported.
        if (jamCount < 5) {
            protocol.reset();
        }
    }

    /**
     * Rebuilds the slot map from the bill table, then reads identification, lets the firmware
     * updater add update details, and publishes the result through updateInfo().
     */
    private void initDevice() throws IOException {
        //Get bill table and identification

        logger.debug("Init done. Get status");

        logger.debug("Set options");

        //Get bills table.
        Set<Denomination> catalog = new HashSet<Denomination>();

        BillType[] table = protocol.getBillTable();

        logger.info("Bill table: ");

        // reverse turns true the first time a kept nominal is lower than the previous kept one,
        // and it stays true for the rest of the table. For example, nominals 10, 50, 100, 1, 5
        // pass 0, 0, 0, 1, 1 as the third argument.
        boolean reverse = false;
        int lastNominal = 0;
        // Cleared before filling, so slots no longer in the table stop resolving in the 0x80 and
        // 0x81 branches.
        denominations.clear();

        final SimpleCashInfo validatorInfo = new SimpleCashInfo();

        for (BillType billType : table) {
            if ((billType.getNominal() < lastNominal) && !reverse) {
                reverse = true;
            }

            // The nominal is multiplied by 100 before conversion; for example, nominal 50 is
            // passed as 5000.
            Denomination bn = parseAltDenomination(billType.getCurrency(), billType.getNominal() * 100, reverse ? 1 : 0);

            // Type 0 is always kept, type 1 only with coinModuleEnabled, and any other type is
            // skipped. Skipped entries leave lastNominal unchanged.
            if (!((bn.getType() == 0) || ((bn.getType() == 1) && coinModuleEnabled))) {
                logger.warn("Cash acceptor doesn't have coin module, skip: {}", bn);
                continue;
            } else {
                lastNominal = billType.getNominal();
            }

            logger.info("    {}->{}", billType, bn);
            // Keyed by the slot number, which is the value the escrow and stacked statuses report.
            denominations.put(billType.getSlot(), bn);

            if (bn != null) {
                catalog.add(bn);
                validatorInfo.add(bn);
            }
        }

        DeviceInfo.DeviceInfoBuilder deviceInfo = describe("CashCode", "CCNET", "3.0.0", validatorInfo);

        // The identification read here fills the builder's model, firmware and serial.
        // applyFirmwareVersion() later reads identification again on its own.
        this.deviceInfo = protocol.getIdentification();
        logger.info("Device info:");
        logger.info("    Model: {}", this.deviceInfo.getModel());
        logger.info("    Firmware: {}", this.deviceInfo.getFirmware());
        logger.info("    Part number: {}", this.deviceInfo.getPartNumber());
        logger.info("    Serial number: {}", this.deviceInfo.getSerialNumber());

        // заполним атрибуты тоже
        deviceInfo.withModel(this.deviceInfo.getModel());
        deviceInfo.withFirmware(this.deviceInfo.getFirmware());
        deviceInfo.withSerial(this.deviceInfo.getSerialNumber());

        // а также проверим нужность обновления прошивки
        firmwareUpdater.applyFirmwareVersion(deviceInfo);

        // Отправим данные о драйвере
        updateInfo(deviceInfo.build());
    }

    /**
     * Called when the freshly opened device is in download mode. On UpdateFailureException it
     * reports status -7 and interrupts the current thread, which the work() loop checks before
     * each pass. An IOException propagates to work().
     */
    private void downloadFirmware() throws IOException, InterruptedException {
        logger.info("Device in downloading mode, necessary to complete the flashing process");
        try {
            updateStatus(-8);
            firmwareUpdater.writeFirmware();
            updateStatus(0);
        } catch (UpdateFailureException e) {
            logger.error("Error on load firmware", e);
            updateStatus(-7);
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Reports the elapsed milliseconds to the listener on success and the message on
     * UpdateFailureException. An IOException propagates to work() without calling the listener.
     */
    private void flashFirmware(UpdateListener listener) throws IOException, InterruptedException {
        try {
            // Timing starts before the status change and covers the whole updateIfNeeded() call,
            // including when no write is needed. An unsupported model arrives as
            // UpdateFailureException and goes to onFailure().
            long ts = System.currentTimeMillis();
            updateStatus(-8);
            firmwareUpdater.updateIfNeeded();
            updateStatus(0);
            listener.onSuccess(System.currentTimeMillis() - ts);
        } catch (UpdateFailureException e) {
            logger.error("Error on load firmware", e);
            listener.onFailure(e.getMessage());
        }
    }

}
