/*
 * Drives a four-cassette note dispenser for NoteDispenserWorker through Commands. checkHardware
 * opens the port and reads the version and settings once per connection. onIdle polls status and
 * publishes box and device states only when the reply changes, and dispenseCounts sends one
 * dispense request. resetAfterError drops the connection state so everything starts over. The
 * cassettes array is shared: onIdle fills it, isBoxLoaded and updateBoxStates read it, and
 * resetAfterError marks it unknown.
 */
package ru.torteza.hardware.bdm.lcdm4000;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;

import ru.ralriro.currency.Dimensions2;
import ru.ralriro.model.hardware.DeviceId;
import ru.ralriro.model.hardware.DeviceInfo;
import ru.torteza.hdw.dev.cashdisp.BdsState;
import ru.torteza.hdw.dev.cashdisp.BoxState;
import ru.torteza.hdw.dev.cashdisp.CashDispenserDescriptor;
import ru.torteza.hdw.dev.cashdisp.boxed.BoxResult;
import ru.torteza.hdw.dev.cashdisp.dispense.NoteDispenserWorker;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.storage.io.Serializator;

public class Lcdm4000Device extends NoteDispenserWorker {

    private static final CashDispenserDescriptor timings = new CashDispenserDescriptor(2000, 30, 4, 60);
    private final Logger log;

    private final Commands commands;
    private DeviceInfo info;
    private DeviceStatus lastStatus;

    /**
     * One entry per cassette, index 0..3, in the same order as the status and dispense payloads.
     */
    private final CassetteStatus[] cassettes = new CassetteStatus[4];

    public Lcdm4000Device(SerialPort port, Serializator serializator, Logger logger) {
        super(new DeviceId(16, Factory.DESCRIPTION.getType()), port, serializator, timings, logger);
        log = logger;
        commands = new Commands(port, logger);
        for (int i = 0; i < 4; i++) cassettes[i] = new CassetteStatus();
    }

    @Override
    protected BoxResult[] dispenseCounts(int[] toDispense) throws IOException, InterruptedException {
        log.info("Drv::makeDispense: {}", toDispense);
        // Only the first four counts are sent. Commands rejects negative counts and totals outside
        // 1..100 before any I/O.
        BoxesDispense result = commands.makeDispense(toDispense[0], toDispense[1], toDispense[2], toDispense[3]).log(log).getData();
        BoxResult[] counts = new BoxResult[4];
        for (int i = 0; i < 4; i++) {
            CassetteDispense dispense = result.getDispenses()[i];
            // BoxResult gets dispensed, dispensed plus rejected, and rejected, so 5 dispensed with
            // 1 rejected gives (5, 6, 1).
            counts[i] = new BoxResult(dispense.getDispensed(), dispense.getDispensed() + dispense.getRejected(), dispense.getRejected());
        }
        return counts;
    }

    @Override
    protected void onIdle() throws IOException {
        CommandResult<DeviceStatus> result = commands.getStatus();
        // Code 1 triggers a purge, but the status decoded below still comes from the reply taken
        // before that purge.
        if (result.getCode() == 1) commands.makePurge().log(log);
        DeviceStatus status = result.getData();
        //Обновим статус
        if (!status.equals(lastStatus)) {
            log.info("New status: {}", status);
            lastStatus = status;
            int deviceStatus = 0, cassStatus = 0;
            for (int i = 0; i < 4; i++) {
                CassetteState cassette = status.getCassetteStatuses()[i];
                cassettes[i].setExist(cassette.isExist());
                cassettes[i].setLocked(cassette.isLocked());
                // cassStatus ORs in 4 for any missing cassette and 1 for any locked one, so
                // cassette 0 missing and cassette 2 locked give 5.
                if (!cassette.isExist()) cassStatus = cassStatus | 4;
                if (cassette.isLocked()) cassStatus = cassStatus | 1;
            }
            updateBoxStates();
            setBoxState(4, new BoxState(status.isReady() ? 1 : 0, 0));
            // The device state becomes 2 when the device is ready and stays 0 otherwise. Box 4
            // above mirrors readiness as 1 or 0.
            if (deviceStatus == 0 && status.isReady()) deviceStatus = 2;
            updateState(new BdsState(deviceStatus, cassStatus));
        }
    }

    @Override
    public int getLimit() {
        return 60;
    }

    @Override
    protected boolean isBoxLoaded(int i) {
        // Indexes outside 0..3 return false instead of throwing.
        return i >= 0 && i <= 3 && cassettes[i].isReady();
    }

    @Override
    protected void checkHardware() throws IOException {
        // info doubles as the connected flag. It is null at start and after resetAfterError, so
        // this block runs only then, and open must come before any command.
        if (info == null) {
            log.info("Open port");
            commands.open();
            log.info("Read rom version");
            String romVersion = commands.getRomVersion().log(log).getData();
            log.info("Version: {}", romVersion);
            commands.getBillLength().log(log);
            commands.getBillOpacity().log(log);

            info = new DeviceInfo.DeviceInfoBuilder(getDeviceId()).withVendor("PULOON").withModel("").withDriver("1.0.0").withFirmware(romVersion).build();

            updateInfo(info);
            commands.makePurge().log(log);
        }
    }

    @Override
    protected void resetAfterError() {
        log.info("Process connection error");
        commands.close();
        // Clearing the known flags keeps isBoxLoaded false until status is read again. Nulling
        // info and lastStatus forces a reconnect and a fresh state publish.
        for(CassetteStatus cs: cassettes) cs.clearStatusKnown();
        info = null;
        lastStatus = null;
    }

    private void updateBoxStates() {
        for (int i = 0; i < 4; i++) {
            CassetteStatus cassStatus = cassettes[i];
            int code = 0;
            // The box code is 2 for empty, 1 for missing and 0 otherwise. An error of 1 marks a
            // locked cassette.
            if (cassStatus.isEmpty()) code = 2;
            else if (!cassStatus.isExist()) code = 1;

            int error = cassStatus.isLocked() ? 1 : 0;

            setBoxState(i, new BoxState(code, error));
        }
    }

    @Override
    protected void applyNoteDimensions(Dimensions2[] dims) throws IOException {
        log.info("Set bill sizes");
        boolean setLengths = false;
        //Установим эталонные размеры, если необходимо
        List<Integer> lengths = commands.getBillLength().getData();

        for (int i = 0; i < 4; i++) {
            // Stored lengths are note width minus 10, so a width of 150 is compared with 140. Any
            // single mismatch rewrites all four, and dims must hold at least four entries.
            if (dims[i].getWidth() - 10 != lengths.get(i)) {
                setLengths = true;
                break;
            }
        }
        if (setLengths) {
            log.info("Try to update lengths");
            // Each adjusted width must be 0..255, or writeTwoDigits throws before sending. The
            // read-back only logs the new values.
            commands.setBillLength(dims[0].getWidth() - 10, dims[1].getWidth() - 10, dims[2].getWidth() - 10, dims[3].getWidth() - 10).log(log);
            commands.getBillLength().log(log);
            log.info("Success");
        } else log.info("Skip set lengths");

        //Put opacity
        boolean setOpacity = false;
        List<Integer> opacity = commands.getBillOpacity().getData();

        for (int i = 0; i < 4; i++) {
            // Thickness is compared with and written as the opacity value directly, under the same
            // 0..255 limit.
            if (dims[i].getThickness() != opacity.get(i)) {
                setOpacity = true;
                break;
            }
        }
        if (setOpacity) {
            log.info("Try to update opacity");
            commands.setBillOpacity(dims[0].getThickness(), dims[1].getThickness(), dims[2].getThickness(), dims[3].getThickness()).log(log);
            commands.getBillOpacity().log(log);
            log.info("Success");
        } else log.info("Skip set opacity");
    }
}
