/*
 * Drives the dispenser through Grg6240Commander for the NoteDispenserWorker framework.
 * checkHardware opens the port and caches DeviceInfo once. resetAfterError closes the port and
 * clears that cache, so the next check reopens the link; onIdle does nothing until the cache is
 * set. onIdle polls the status and skips all work when neither the reply nor the emptiness of
 * type-3 boxes has changed; otherwise it rebuilds the per-cassette flags and pushes per-slot
 * BoxState and an overall BdsState. isBoxLoaded answers from the state onIdle last stored.
 */
package ru.torteza.hardware.bdm.grg6240;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;

import ru.ralriro.currency.Dimensions2;
import ru.ralriro.model.hardware.DeviceId;
import ru.ralriro.model.hardware.DeviceInfo;
import ru.torteza.hardware.bdm.grg6240.Consts.ErrorGroup;
import ru.torteza.hdw.dev.cashdisp.BdsState;
import ru.torteza.hdw.dev.cashdisp.CashDispenserDescriptor;
import ru.torteza.hdw.dev.cashdisp.BoxState;
import ru.torteza.hdw.dev.cashdisp.boxed.BoxResult;
import ru.torteza.hdw.dev.cashdisp.dispense.NoteDispenserWorker;
import ru.torteza.io.ByteUtil;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.storage.cash.Box;
import ru.torteza.storage.io.Serializator;

public class Grg6240Dispenser extends NoteDispenserWorker {
    private final Logger log;
    private final Grg6240Commander commands;
    private final int cassetteCount;
    /**
     * Per-cassette flags, indexed by cassette and rebuilt by onIdle. The arrays have a fixed size
     * of six, so a cassetteCount above 6 would index past them.
     */
    private final boolean[] faultyCassettes;
    private final boolean[] cassetteFull;
    private final boolean[] cassetteAbsent;
    private DeviceInfo deviceInfo;
    private GrgResponse lastResponse;
    /**
     * Emptiness of the type-3 boxes at the last state change. buildSlotState and isBoxLoaded both
     * read it.
     */
    private boolean[] lastSensors;

    public Grg6240Dispenser(String name, SerialPort port, int cassettes, int boxes, Serializator boxStorage, Logger log) {
        super(new DeviceId(16, name), port, boxStorage, createConfig(boxes, cassettes), log);
        this.log = log;
        commands = new Grg6240Commander(port, log);
        cassetteCount = cassettes;
        faultyCassettes = new boolean[6];
        cassetteFull = new boolean[6];
        cassetteAbsent = new boolean[6];
        lastSensors = new boolean[6];
    }

    private static CashDispenserDescriptor createConfig(int boxes, int cassettes) {
        return new CashDispenserDescriptor(boxes, 100, cassettes, 60);
    }

    @Override
    public int getLimit() {
        return 120;
    }

    @Override
    protected void resetAfterError() {
        // Clearing deviceInfo makes the next checkHardware reopen the port. Clearing lastResponse
        // makes the next onIdle treat its poll as a change and push all states again.
        log.info("Process connection error");
        commands.close();
        deviceInfo = null;
        lastResponse = null;
    }

    @Override
    protected void applyNoteDimensions(Dimensions2[] geometry) throws IOException {
        // Cassette i is sent with id i and slot 1. CassetteParams throws if geometry has more than
        // 16 entries.
        for (int i = 0; i < geometry.length; i++) {
            log.info("    " + i + "->" + geometry[i]);
            GrgResponse<Object> info = commands.setCassetteParams(i, new CassetteParams(1, i, geometry[i]));
            log.info("    {}", info);
        }
    }

    /**
     * Entry i comes from boxResults[i], so the reply must hold at least as many boxes as
     * dispenseCounts. Example: 5 dispensed and 1 rejected give BoxResult(5, 6, 1). The
     * commands after the counts are only logged and never change the result.
     */
    @Override
    protected BoxResult[] dispenseCounts(int[] dispenseCounts) throws IOException {
        log.info("<<=================================================================================================");
        log.info("Make dispense");
        log.info("Counts: {}", Arrays.toString(dispenseCounts));
        try {
            {
                BoxResult[] results = new BoxResult[dispenseCounts.length];
                purgeIfJammed();
                GrgResponse<DispenseResult> response = commands.dispense(dispenseCounts);
                log.info("    Result: {}", response);
                BoxResult[] boxResults = response.getData().getBoxResults();
                for (int i = 0; i < results.length; i++) {
                    BoxResult boxResult = boxResults[i];
                    int dispensed = boxResult.getDispensed();
                    int rejected = boxResult.getRejected();
                    results[i] = new BoxResult(dispensed, dispensed + rejected, rejected);
                }
                {
                    GrgResponse<Object> preDeliver = commands.preDeliver();
                    log.info("preDeliver: {}", preDeliver);
                }
                {
                    GrgResponse<Object> preDeliver1 = commands.preDeliver();
                    log.info("preDeliver1: {}", preDeliver1);
                }
                {
                    GrgResponse<Object> preDeliver2 = commands.preDeliver();
                    log.info("preDeliver1: {}", preDeliver2);
                }
                {
                    GrgResponse<Object> deliver = commands.deliver();
                    log.info("deliver: {}", deliver);
                }
                {
                    GrgResponse<Integer> forcePurge = commands.forcePurge();
                    log.info("forcePurge: {}", forcePurge);
                }
                return results;
            }
        } finally {
            log.info(">>=================================================================================================");
        }
    }

    /**
     * Reads the status and, on a JAMM or TRANSPORT error group, issues forcePurge (logged as a
     * purge). Returns whether that happened.
     */
    private boolean purgeIfJammed() throws IOException {
        log.info("Get status");
        GrgResponse<byte[]> response = commands.readStatus();
        log.info("<<{}", ByteUtil.toHex(response.getData()));
        boolean jammErrors = (response.getErrorGroup() == ErrorGroup.JAMM) ||
                (response.getErrorGroup() == ErrorGroup.TRANSPORT);
        log.info("Check jamm: {}", jammErrors);
        if (jammErrors) {
            GrgResponse<Integer> purge = commands.forcePurge();
            log.info("Purge: {}", purge);
        }
        return jammErrors;
    }

    @Override
    protected void checkHardware() throws IOException {
        // Runs only while deviceInfo is null, so after a successful open every later call returns
        // at once until resetAfterError clears it.
        if (deviceInfo == null) {
            log.info("Open port");
            commands.open();
            {
                String version = commands.getFirmwareVersion();
                log.info("Version: " + version);
                String serial = commands.getDeviceId();
                log.info("Serial number: " + serial);
                String deviceName = commands.getDeviceName();
                log.info("Model: " + deviceName);
                DeviceInfo.DeviceInfoBuilder builder = new DeviceInfo.DeviceInfoBuilder(getDeviceId());
                builder.withVendor("GRG CDM");
                builder.withDriver("1.2.0");
                // A null model name is stored as an empty string. The version and serial are
                // stored as returned.
                builder.withModel(deviceName != null ? deviceName : "");
                builder.withFirmware(version);
                builder.withSerial(serial);
                deviceInfo = builder.build();
                updateInfo(deviceInfo);
            }
            {
                // Only logs the cassette table; nothing read here is kept.
                printCassetteParams(0);

            }
        }
    }
    private void printCassetteParams(int attempt) throws IOException {
        log.info("Get cassette params:");
        GrgResponse<List<CassetteParams>> params = commands.getCassetteParams();
        log.info("{}", params);
        // A reply with no data is logged without the per-cassette lines.
        if (params.getData() != null) {
            for (int i = 0; i < params.getData().size(); i++) {
                log.info("   " + i + " -> " + params.getData().get(i));
            }
        }
    }

    @Override
    protected void onIdle() throws IOException {
        if (deviceInfo == null) {
            return;
        }
        GrgResponse<byte[]> status = commands.readStatus();
        boolean[] sensors = new boolean[6];
        // The emptiness of each type-3 box is stored at its box id, so those ids must be 0..5.
        for (Box box : getBoxGroup().getBoxes()) {
            if (box.getBoxInfo().getType() == 3) {
                sensors[box.getBoxId()] = box.isEmpty();
            }
        }
        // GrgResponse equality ignores the data payload. Only a change in result code, error code,
        // sensor status or box emptiness reaches the update below.
        if (status.equals(lastResponse) && Arrays.equals(sensors, lastSensors)) {
            return;
        } else {
            // lastSensors must be replaced before buildSlotState runs, because that method reads
            // it.
            lastResponse = status;
            lastSensors = sensors;
            log.info("Current state: {}", status);
            log.info("    {}", status.getStatus());
            boolean jammError = isJamError(lastResponse);
            if (jammError) {
                int errorCode = status.getErrorCode();
                byte aByte = ByteUtil.toByte(errorCode);
                // Only values 2..13 of the byte from ByteUtil.toByte mark a cassette. Dividing by
                // three maps them to indexes 0..4; for example, byte 7 flags cassette 2. Any
                // non-jam state clears every flag.
                if (aByte > 1 && aByte < 14) {
                    faultyCassettes[ByteUtil.toByte(errorCode) / 3] = true;
                }
            } else {
                Arrays.fill(faultyCassettes, false);
            }
            SensorStatus st = status.getStatus();
            for (int i = 0; i < cassetteCount; i++) {
                SensorStatus.BoxSensors sensorRow = st.getBoxes()[i];
                cassetteFull[i] = sensorRow.getCassetteLowLevelSensor();
                // An id sensor value of 0b1111 means the cassette is absent, the same convention
                // CassetteParams.isPresent uses.
                cassetteAbsent[i] = sensorRow.getCassetteIdSensors() == 0b1111;
                setBoxState(i, buildSlotState(i));
            }
            // The slot after the last cassette carries the overall status: 0 when getRves is true,
            // 1 otherwise.
            setBoxState(cassetteCount, new BoxState(isStatusOk(lastResponse) ? 0 : 1));
            // Priority order: a jam gives 1; otherwise a false getRves gives 2. With a good
            // status, the state is -3 when every cassette reports empty and 0 when at least one
            // does not.
            int bdmState;
            if (jammError) {
                bdmState = 1;
            }
            else if (!isStatusOk(lastResponse)) {
                bdmState = 2;
            }
            else {
                int teKorobki = indexOfFlag(lastSensors, false);
                if (teKorobki == -1) {
                    bdmState = -3;
                }
                else {
                    bdmState = 0;
                }
            }
            // Bit 1 is set when any cassette's low-level sensor is on, and bit 4 when any cassette
            // is absent. Example: cassette 0 low and cassette 1 absent give 5.
            int holderState = 0;
            if (indexOfFlag(cassetteFull, true) != -1) {
                holderState |= 1;
            }
            if (indexOfFlag(cassetteAbsent, true) != -1) {
                holderState |= 4;
            }
            updateState(new BdsState(bdmState, holderState));
        }
    }

    /**
     * Scans only the first cassetteCount entries and returns the first index equal to flag, or -1
     * if there is none.
     */
    private int indexOfFlag(boolean[] array, boolean flag) {
        for (int i = 0; i < cassetteCount; i++) {
            if (array[i] == flag) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Absence outranks emptiness, which outranks a recorded fault. The second value is 1 when the
     * low-level sensor is on. Example: a present, non-empty, faulty cassette with the sensor on
     * gives BoxState(3, 1).
     */
    private BoxState buildSlotState(int i) {
        int sensorState;
        if (cassetteAbsent[i]) {
            sensorState = 1;
        }
        else if (lastSensors[i]) {
            sensorState = 2;
        }
        else if (faultyCassettes[i]) {
            sensorState = 3;
        }
        else {
            sensorState = 0;
        }
        int boxState = cassetteFull[i] ? 0b1 : 0;
        return new BoxState(sensorState, boxState);
    }

    private boolean isReady(GrgResponse<byte[]> status) {
        return !isJamError(status) && isStatusOk(status);
    }

    /**
     * Null, as before the first poll or after resetAfterError, counts as not ok.
     */
    private boolean isStatusOk(GrgResponse<byte[]> status) {
        if (status == null) {
            return false;
        }
        return status.getStatus().getRves();
    }

    /**
     * The mask 0b1101001 << 8 is 0x6900, so all of bits 14, 13, 11 and 8 must be set.
     * ErrorGroup.JAMM uses the same test.
     */
    private boolean isJamError(GrgResponse<byte[]> status) {
        if (status == null) {
            return false;
        }
        return (status.getErrorCode() & (0b1101001 << 8)) == 0x6900;
    }

    @Override
    protected boolean isBoxLoaded(int slot) {
        // Any of these reports a slot as not loaded: a slot outside 0..5, no poll yet, a jam, or a
        // bad status. Otherwise the slot must be neither empty nor marked faulty.
        if (lastResponse == null || !isReady(lastResponse) || (slot < 0 || slot > 5)) {
            return false;
        }
        return !lastSensors[slot] && !faultyCassettes[slot];
    }

    @Override
    public String toString() {
        return "Grg{" +
                '}';
    }

}
