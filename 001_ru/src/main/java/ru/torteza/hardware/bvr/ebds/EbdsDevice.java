/*
 * Drives a bill validator over a serial port from one polling loop in work(). The loop reopens and
 * reinitialises the device whenever it has no previous status. On each pass it reads a 7-byte
 * status and reacts to bits that have just turned on, by comparing the status with the previous
 * poll. Escrowed notes are stacked or returned depending on isAcceptable, and a stacked note is
 * credited only if this loop sent the stack command, which the local stackResult flag tracks.
 * initDevice builds the note table and the DeviceInfo, including firmware files newer than the
 * device, and every firmware install, queued or forced by download mode, goes through
 * EbdsFirmwareUpdater.
 */
package ru.torteza.hardware.bvr.ebds;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;

import ru.ralriro.currency.Denomination;
import ru.ralriro.model.hardware.DeviceId;
import ru.ralriro.model.hardware.DeviceInfo;
import ru.torteza.hdw.InitException;
import ru.torteza.hdw.base.Marker;
import ru.torteza.hdw.base.UpdateApi;
import ru.torteza.hdw.base.UpdateListenerAdapter;
import ru.torteza.hdw.base.UpdateOperation;
import ru.torteza.hdw.dev.cashacc.BvrState;
import ru.torteza.hdw.dev.cpd.SimpleCashInfo;
import ru.torteza.hdw.dev.cpd.cash.CashAcceptorDriverBase;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.storage.io.Serializator;

/**
 * EBDS
 */
public class EbdsDevice extends CashAcceptorDriverBase implements UpdateApi {
    private final EbdsProtocol driver;
    private final Logger log;
    /**
     * Note table from the last initDevice, keyed by descriptor; it is cleared and refilled on each
     * reinitialisation, and a value can be null where parseDenomination gave no match.
     */
    private final HashMap<NoteDescriptor, Denomination> denominations = new HashMap<>();
    private final Marker listener = new NullListener();
    /**
     * Pending firmware job that work() consumes and clears after the install attempt whether or
     * not it succeeded, because EbdsFirmwareUpdater.update reports IO and init failures to the
     * listener instead of throwing them.
     */
    private UpdateOperation firmware;

    public EbdsDevice(SerialPort serialPort, Serializator storage, Logger log) {
        super(new DeviceId(3, Factory.DESCRIPTION.getName()), serialPort, storage, log);
        // The protocol shares the serial port handed to the base class; work() opens and closes it
        // itself.
        this.driver = new EbdsProtocol(serialPort, log);
        this.log = log;
    }

    @Override
    protected int getBoxType() {
        return 1000;
    }

    /**
     * The update waits in firmware and runs between polls.
     */
    @Override
    public void update(UpdateOperation operation) {
        firmware = operation;
    }

    @Override
    protected long getFraudTimeout() {
        return 1500L;
    }

    /**
     * A null prevStatus means the port must be opened and the device set up, which happens on the
     * first pass and after every IOException. Nearly every event block fires only on a rising
     * edge: the bit is set now and was clear in prevStatus, with a null prevStatus counting as
     * clear.
     */
    @Override
    protected void work() throws InterruptedException {
        EbdsStatus prevStatus = null;
        // True from a stack command issued here until the Stacked edge that credits the note;
        // being local to the loop, it survives across passes and IO errors.
        boolean stackResult = false;
        while (!Thread.currentThread().isInterrupted()) {
            sleep(100);
            try {
                if (prevStatus == null) {
                    log.info("Try to open port");
                    driver.open();
                    // In download mode the updater resends its temporary image file instead of
                    // starting a new download; it runs twice in a row, and the second run takes
                    // the normal file-search path if the first one left download mode.
                    if (driver.isDownloadMode()) {
                        log.info("Device in downloading mode, necessary to complete the flashing process");
                        updateStatus(-8);
                        new EbdsFirmwareUpdater(driver, log).update(new UpdateListenerAdapter(this));
                        log.info("Run update again");
                        new EbdsFirmwareUpdater(driver, log).update(new UpdateListenerAdapter(this));
                        updateStatus(0);
                    }
                    initDevice();
                }

                EbdsStatus status = driver.readStatus();
                // equals ignores the lowest bit of byte 0, so a change only there is not logged.
                if (!status.equals(prevStatus)) {
                    driver.logStatus(status.getData());
                }
                // On a new failure the device is reset and rechecked after 5 s, and the rest of
                // the pass, including resetErrors, is skipped; on the next pass prevStatus is
                // already a failure, so a lasting failure goes on through the normal checks
                // without another reset.
                if (status.isFailure() && (prevStatus == null || !prevStatus.isFailure())) {
                    notifyProblem("Failure state");
                    log.info("Failure, try to reset");
                    driver.resetDevice();
                    sleep(5000);
                    if (driver.readStatus().isFailure()) {
                        log.info("Failure again, set error state");
                        updateStatus(-7);
                    }
                    prevStatus = status;
                    continue;
                }

                // Runs only after the failure check; initDevice afterwards reloads the note table
                // and device info for the new firmware.
                if (firmware != null) {
                    log.info("Necessary to update the firmware");
                    updateStatus(-8);
                    new EbdsFirmwareUpdater(driver, log).update(firmware.getListener());
                    firmware = null;
                    updateStatus(0);
                    initDevice();
                }

                // Enable or disable is sent only while byte 1 reads exactly idle, never while
                // another bit of that byte is set; isEnabled() comes from the base class and
                // driver.isEnabled() from the protocol, and a command goes out only when they
                // disagree.
                if (status.isEnabled()) {
                    if (isEnabled()) {
                        if (!driver.isEnabled()) {
                            log.info("Enable equipment");
                            driver.enableDevice();
                        }
                    } else if (driver.isEnabled()) {
                        log.info("Disable equipment");
                        driver.disableDevice();
                    }
                }

                if (status.isPowerUp() && (prevStatus == null || !prevStatus.isPowerUp())) {
                    log.info("Power Up");
                }
                // Entering the enabled state reports a normal status unless power-up is flagged in
                // the same poll.
                if (status.isEnabled() && (prevStatus == null || !prevStatus.isEnabled()) && !status.isPowerUp()) {
                    log.info("Idling");
                    updateStatus(0);
                }
                if (status.isAccepting() && (prevStatus == null || !prevStatus.isAccepting())) {
                    log.info("Accepting");
                    driver.resetModes();
                    notifyEvent(1);
                }


                // setSafe(false) marks a note as held until it is stacked and credited or
                // returned; a note that isAcceptable refuses is sent back at once and safe mode is
                // restored.
                if (status.isEscrow() && (prevStatus == null || !prevStatus.isEscrow())) {
                    setSafe(false);
                    log.info("Escrow position");
                    Denomination denninationValue = lookupDenomination(status);
                    if (isAcceptable(denninationValue)) {
                        log.info("Stack bill...");
                        stackResult = true;
                        driver.stackBill();
                    } else {
                        driver.returnBill();
                        setSafe(true);
                    }
                }
                if (status.isStacking() && (prevStatus == null || !prevStatus.isStacking())) {
                    log.info("Stacking");
                }
                // isStacked also needs non-zero extended data, which lookupDenomination decodes
                // again here rather than reusing the escrow result. Without stackResult the note
                // is logged and not credited, but safe mode is still restored and modes reset.
                if (status.isStacked() && (prevStatus == null || !prevStatus.isStacked())) {
                    log.info("Stacked");
                    updateState(new BvrState(0));
                    if (stackResult) {
                        Denomination denninationValue = lookupDenomination(status);
                        stackDenomination(denninationValue);
                        notifyEvent(7);
                        stackResult = false;
                    } else {
                        log.error("Flag CanStack is not set, Can't add bill");
                    }
                    setSafe(true);
                    driver.resetModes();
                }


                // Idle alone reports a normal status; when stacking or stacked bits come with it,
                // this edge is passed over.
                if (status.isIdle() && (prevStatus == null || !prevStatus.isIdle())) {
                    if (!status.isStacking() && !status.isStacked()) {
                        log.info("Idling");
                        updateStatus(0);
                    }
                }
                if (status.isReturning() && (prevStatus == null || !prevStatus.isReturning())) {
                    log.info("Returning");
                }

                if (status.isReturned() && (prevStatus == null || !prevStatus.isReturned())) {
                    log.info("Returned");
                    driver.resetModes();
                }

                if (status.isCheated() && (prevStatus == null || !prevStatus.isCheated())) {
                    log.info("Cheated");
                }

                if (status.isRejected() && (prevStatus == null || !prevStatus.isRejected())) {
                    log.info("Rejected");
                    notifyEvent(2);
                }

                // Jam and stacker-full set their status code on their edge; only the idle checks,
                // initDevice or a firmware install set the status back to normal.
                if (status.isJammed() && (prevStatus == null || !prevStatus.isJammed())) {
                    log.info("Jammed");
                    updateStatus(3);
                }
                if (status.isStackerFull() && (prevStatus == null || !prevStatus.isStackerFull())) {
                    log.info("StackerFull");
                    updateStatus(1);
                }
                // Fires when bit 0x10 of byte 2 clears, and on the first poll if it is already
                // clear, unlike the jam and stacker-full checks, which fire when their bit sets.
                if (!status.isStackOut() && (prevStatus == null || prevStatus.isStackOut())) {
                    log.info("Stack out");
                    updateStatus(2);
                }
                if (status.isPaused() && (prevStatus == null || !prevStatus.isPaused())) {
                    log.info("Paused");
                }

                if (status.isCalibrating() && (prevStatus == null || !prevStatus.isCalibrating())) {
                    log.info("Calibration");
                }

                if (status.isPowerUp() && (prevStatus == null || !prevStatus.isPowerUp())) {
                    log.info("Power Up");
                }

                if (status.isInvalidCommand() && (prevStatus == null || !prevStatus.isInvalidCommand())) {
                    log.info("Invalid Command");
                }

                // The stored status is what the next pass's edge checks compare against;
                // resetErrors runs only on passes that reach this point.
                prevStatus = status;
                resetErrors();
            } catch (IOException ex) {
                handleError(ex);
                sleepRandom(500, 500);
                prevStatus = null;
                driver.close();
            }
        }
    }

    /**
     * Decodes the note descriptor carried in the status extended data: the nominal is value times
     * 10 to the exponent, truncated to int, and parseDenomination receives it times 100, e.g.
     * value 5 and exponent 2 give 500, so 50000 is passed.
     */
    private Denomination lookupDenomination(EbdsStatus status) {

        NoteDescriptor noteDescriptor = driver.parseNote(status.getExt());
        int nominal = (int) (noteDescriptor.getValue() * Math.pow(10d, noteDescriptor.getExponent()));

        Denomination denominationValue = parseDenomination(noteDescriptor.getCurrency(), nominal * 100);

        log.info("    {}->{}", noteDescriptor, denominationValue);
        return denominationValue;

    }

    /**
     * Resets the device, returns any held note and clears modes before reading the identity
     * strings. It then reads note table entries 1 to 150 until readNote returns null, scaling each
     * entry as lookupDenomination does, and only matched denominations go into the advertised cash
     * info. An InitException from the firmware search only loses the update list, while an
     * IOException from it or from any earlier query propagates to work() and forces a reopen.
     */
    private void initDevice() throws IOException {
        log.info("------------------------------------------------------------------------");
        log.info("Reset");
        driver.resetDevice();

        log.info("Success");


        log.info("Reset count: " + driver.getNoteCount());
        driver.returnBill();
        driver.resetModes();

        log.info("--------------------------");
        log.info("Bill validator info:");

        String serial = driver.getDeviceSerial();
        log.info("Model: {}", serial);
        String modelCode = driver.getModelCode();


        String bootVersion = driver.getBootVersion();

        String extendedInfo = driver.getExtendedInfo();

        String softwareBuildVersion = driver.getSoftwareVersion();
        String softwareVersion = driver.getAssemblyCode();
        String buildDate = driver.getBuildDate();
        String checksum = driver.getChecksum();

        updateStatus(0);
        log.info("Serial: {}", modelCode);
        log.info("Boot path: {}", bootVersion);
        log.info("Application part #/ID: {}/{}", buildDate, checksum);
        log.info("Variant part #/ID: {}/{}", softwareBuildVersion, softwareVersion);
        log.info("Variant name: {}", extendedInfo);

        log.info("Note description: ");
        Set<Denomination> nominals = new HashSet<>();
        denominations.clear();
        SimpleCashInfo cashInfo = new SimpleCashInfo();
        for (int i = 1; i <= 150; i++) {
            NoteDescriptor noteDescriptor = driver.readNote(i);
            if (noteDescriptor == null) break;

            int nominal = (int) (noteDescriptor.getValue() * Math.pow(10d, noteDescriptor.getExponent()));

            Denomination denominationValue = parseDenomination(noteDescriptor.getCurrency(), nominal * 100);

            log.info("    {}->{}", noteDescriptor, denominationValue);
            denominations.put(noteDescriptor, denominationValue);
            if (denominationValue != null) {
                nominals.add(denominationValue);
                cashInfo.add(denominationValue);
            }
        }


        EbdsVersion version = new EbdsVersion(driver.getDeviceSerial());
        log.info("Version: " + version);

        DeviceInfo.DeviceInfoBuilder deviceInfo = describe("MEI", "EBDS","3.0.0", cashInfo);
        deviceInfo.withSerial(modelCode);
        deviceInfo.withInfo(extendedInfo);
        deviceInfo.withFirmware(formatVersion(checksum));
        deviceInfo.withFirmware1(formatVersion(softwareVersion));
        deviceInfo.withFirmware2(checksum + "/" + softwareVersion);
        deviceInfo.withModel(serial);

        log.info("---");
        try {
            List<String> updates = new LinkedList<>();
            EbdsFirmwareUpdater ebdsfirmUpdater = new EbdsFirmwareUpdater(driver, log);
            File appFirmware = ebdsfirmUpdater.findAppFirmware();
            if (appFirmware != null) {
                updates.add(appFirmware.getName());
            }
            File billsetFirmware = ebdsfirmUpdater.findBillsetFirmware();
            if (billsetFirmware != null) {
                updates.add(billsetFirmware.getName());
            }
            deviceInfo.withUpdateList(updates);
            deviceInfo.withHasUpdate(!updates.isEmpty());
        } catch (InitException e) {
            log.error("Error on search newest firmwares", e);
        }

        updateInfo(deviceInfo.build());

    }

    /**
     * A nine-digit code becomes its seventh digit, a dot and its last two digits, e.g. 123456789
     * gives 7.89; anything else is returned unchanged.
     */
    private String formatVersion(String s) {
        if (s.matches("\\d{9}")) {
            return s.substring(6, 7) + "." + s.substring(7);
        }
        return s;
    }

    private class NullListener implements Marker {

    }
}
