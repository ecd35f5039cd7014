/*
 * Drives the two-box note dispenser through DispenserProtocol for the NoteDispenserWorker base
 * class. checkHardware opens the port and reads the ROM version once. onIdle polls status and
 * republishes device and box states when anything changed. dispenseCounts sends one command per
 * box and passes each reply to applyResult. applyResult and onIdle share the per-box jammed and
 * empty flags and the globalJam flag, which isBoxLoaded and the published states read.
 * resetAfterError clears info and lastStatus, so the next checkHardware reopens the port and the
 * next onIdle republishes everything.
 */
package ru.torteza.hardware.bdm.lcdm2000;

import java.io.IOException;
import java.util.Arrays;

import org.slf4j.Logger;

import ru.ralriro.model.hardware.DeviceId;
import ru.ralriro.model.hardware.DeviceInfo;
import ru.torteza.hdw.dev.cashdisp.BdsState;
import ru.torteza.hdw.dev.cashdisp.BoxState;
import ru.torteza.hdw.dev.cashdisp.CashDispenserDescriptor;
import ru.torteza.hdw.dev.cashdisp.boxed.BoxResult;
import ru.torteza.hdw.dev.cashdisp.dispense.NoteDispenserWorker;
import ru.torteza.io.ByteUtil;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.storage.io.Serializator;

class DispenserDevice extends NoteDispenserWorker {

    private final DispenserProtocol protocol;

    /**
     * Index 0 is the upper box and index 1 the lower. applyResult sets these flags from dispense
     * error codes, and onIdle clears a box's flags when its sensor1 bit goes from set to clear.
     */
    private final boolean[] jammed;
    private final boolean[] empty;
    /**
     * Copies of jammed and empty as of the last published state, so onIdle also republishes when
     * only a flag changed.
     */
    private final boolean[] lastJammed;
    private final boolean[] lastEmpty;
    private final Logger logger;
    private DeviceInfo info;
    private DeviceStatus lastStatus;
    /**
     * Set by dispense error 0x33 or 'L' and cleared only in onIdle when a box bit drops; while it
     * is true hasFault reports a fault, and resetAfterError leaves it unchanged.
     */
    private boolean globalJam;

    public DispenserDevice(SerialPort port, Serializator serializator, Logger logger) {
        super(new DeviceId(16, Factory.DESCRIPTION.getType()), port, serializator, timing, logger);
        this.logger=logger;
        this.jammed = new boolean[] {false, false};
        this.empty = new boolean[] {false, false};
        this.lastJammed = new boolean[] {false, false};
        this.lastEmpty = new boolean[] {false, false};
        this.protocol = new DispenserProtocol(port, logger);
    }

    private static final CashDispenserDescriptor timing = new CashDispenserDescriptor(2000, 30, 2, 60);

    @Override
    public int getLimit() {
        return 60;
    }

    @Override
    protected void resetAfterError() {
        logger.info("Process connection error");
        protocol.close();
        info = null;
        // With info null the next checkHardware reopens the port, and with lastStatus null the
        // next onIdle publishes unconditionally and skips the re-mount checks.
        lastStatus = null;
    }

    /**
     * Each box gets its own command; zero or less skips it with zero counts. The second
     * BoxResult value is dispensed plus rejected: 5 and 1 give 6.
     */
    @Override
    protected BoxResult[] dispenseCounts(int[] counts) throws IOException {
        logger.info("<<=================================================================================================");
        logger.info("Make dispense");
        logger.info("Counts: "+ Arrays.toString(counts));
        try {
            BoxCounts d0, d1;
            // counts[0] is the upper box and counts[1] the lower. They go out as two separate
            // commands, so an IOException on the upper command means the lower one is never sent.
            if (counts[0] > 0) {
                logger.info("Issue from the upper box.");
                Result<BoxesDispense> result = protocol.dispense(counts[0], 0);
                logger.info("    Result: {}", result);
                applyResult(result, counts[0], 0);
                d0 = result.getData().getUpper();
            } else {
                d0 = new BoxCounts(0,0,0,false);
            }

            if (counts[1] > 0) {
                logger.info("Issue from the lower box.");
                Result<BoxesDispense> result = protocol.dispense(0, counts[1]);
                logger.info("    Result: {}", result);
                applyResult(result, 0, counts[1]);
                d1 = result.getData().getLower();
            } else {
                d1 = new BoxCounts(0,0,0,false);
            }

            return new BoxResult[]{
                    new BoxResult(d0.getChecked(), d0.getDispensed() + d0.getRejected(), d0.getRejected()),
                    new BoxResult(d1.getChecked(), d1.getDispensed() + d1.getRejected(), d1.getRejected())
            };
        } finally {
            logger.info(">>=================================================================================================");
        }
    }

    /**
     * counts holds the requested upper and lower amounts for this one command; as dispenseCounts
     * calls it, one of the two is always zero.
     */
    private void applyResult(Result<BoxesDispense> result, int... counts) {

        BoxCounts upper = result.getData().getUpper();
        // Codes above 0x31 are reported through notifyProblem as hex plus the bundle text, and
        // processing then continues.
        if (result.getErrorCode() > 0x31) {
            String codeStr = ByteUtil.formatHexInts(new int[]{result.getErrorCode()});
            notifyProblem("Error on dispense: "+codeStr+", msg="+DispenserProtocol.errorMessage(result.getErrorCode()));
        }

        logger.info("Upper: requested "+counts[0]+", dispensed "+upper);
        BoxCounts lower = result.getData().getLower();
        logger.info("Lower: requested "+counts[1]+", dispensed "+lower);

        /* Если из первой кассеты были проблемы, но сейчас все
        выдано успешно, сбросим пометку о проблемах */
        if (counts[0] > 0  && upper.getDispensed() > 0 && jammed[0]) {
            jammed[0] = false;
            logger.info("Box 0(upper) marked as normal");
        }
        if (counts[1] > 0 && lower.getDispensed() > 0 && jammed[1]) {
            jammed[1] = false;
            logger.info("Box 1(lower) marked as normal");
        }

        // Only one box is marked per reply, upper first. Asking 5 from the upper box and getting 3
        // marks jammed[0]; the lower box is checked only when the upper one got everything it
        // asked for.
        if (result.getErrorCode() == 0x32) {
            logger.error("Get error 0x32, check values");
            if (upper.getDispensed() < counts[0]) {
                // nоказано меньше чем хотели
                if (!jammed[0]) {
                    jammed[0] = true;
                    logger.info("Box 0(upper) marked as jammed");
                }
            } else if (lower.getDispensed() < counts[1]) {
                // nоказано меньше чем хотели
                if (!jammed[1]) {
                    jammed[1] = true;
                    logger.info("Box 1(lower) marked as jammed");
                }
            }
        } else if (result.getErrorCode() == 0x33 || result.getErrorCode() == 'L') {
            logger.info("Set global jamm flag");
            globalJam = true;
        } else  if (result.getErrorCode() == 0x38) {
            logger.error("Get error 0x38 check values");
            if (!empty[0]) {
                empty[0] = true;
                logger.info("Box 0(upper) marked as empty");
            }
        }

        if (result.getErrorCode() == 0x40) {
            logger.error("Get error 0x40 check values");
            if (!empty[1]) {
                empty[1] = true;
                logger.info("Box 1(lower) marked as empty");
            }
        }
    }

    /**
     * Блокирующий метод, проверяет и поднимает устройство. Id должен вернуть информацию
     * об устройстве, показывающую его актуальное состояние (на который раз). <br />
     * Ошибки устройства ( коробки пустые, не работают, мало бумаги etc), обрабатываются
     * в методе onIdle::state
     *
     * @throws java.io.IOException
     */
    @Override
    protected void checkHardware() throws IOException {
        // The open and ROM read run only while info is null, so repeated calls do nothing until
        // resetAfterError clears it.
        if (info == null) {
            logger.info("Open port");
            protocol.open();
            logger.info("Read rom version");
            String version = protocol.readRomVersion();
            logger.info("Version: {}", version);
            info = new DeviceInfo.DeviceInfoBuilder(getDeviceId())
                    .withVendor("PULOON")
                    .withModel("LCDM-2000")
                    .withDriver("2.1.0")
                    .withFirmware(version)
                    .build();
            updateInfo(info);
        }

    }

    @Override
    protected void onIdle() throws IOException {
        // The status command is sent on every call. States are published only on the first read,
        // on a status change, or on a change in the jam or empty flags since the last publish.
        Result<DeviceStatus> result = protocol.readStatus();
        DeviceStatus status = result.getData();
        if (lastStatus == null ||
                !lastStatus.equals(result.getData()) || !Arrays.equals(jammed, lastJammed) || !Arrays.equals(empty, lastEmpty))
        {
            if (lastStatus != null) {
                logger.info("Jams: " + Arrays.toString(jammed));
                logger.info("Empty: " + Arrays.toString(empty));

                // A box's sensor1 bit (0x2 upper, 0x4 lower) going from set to clear resets that
                // box's jam and empty flags and the global jam.
                if ((lastStatus.getSensor1() & 0x2) > 0 && (status.getSensor1() & 0x2) == 0) {
                    logger.info("Casette 0 re-mounted, reset jamm & empty flag 0");
                    jammed[0] = false;
                    empty[0] = false;
                    globalJam = false;
                }

                if ((lastStatus.getSensor1() & 0x4) > 0 && (status.getSensor1() & 0x4) == 0) {
                    logger.info("Casette 1 re-mounted, reset jamm & empty flag 1");
                    jammed[1] = false;
                    empty[1] = false;
                    globalJam = false;
                }
            }

            // Bit 4 is set when either box bit of sensor1 is set, and bit 1 when sensor1 0x20 or
            // sensor0 0x40 is set; sensor1 0x22 gives 5.
            int bdsFlag = 0;
            if ((status.getSensor1() & 0x2)>0 || (status.getSensor1() & 0x4)>0) {
                bdsFlag |= 4;
            }
            if ((status.getSensor1() & 0x20)>0 || (status.getSensor0() & 0x40)>0) {
                bdsFlag |= 1;
            }

            // This must be stored before hasFault runs, because hasFault tests the lastStatus
            // field.
            lastStatus = result.getData();
            logger.info("State is change: " + StatusText.describe(lastStatus) + "(" + lastStatus+")");
            // A fault gives 1, sensor1 bit 0x40 gives 2, both boxes empty gives -3, and anything
            // else gives 0; the first match wins.
            int errorState = 0;
            if (hasFault(lastStatus)) {
                errorState = 1;
            } else if (!isOk(lastStatus)) {
                errorState = 2;
            } else if (empty[0] && empty[1]) {
                errorState = -3;
            }
            updateState(new BdsState(errorState, bdsFlag));
            // The snapshot is taken after publishing, so the next call compares against what was
            // last sent.
            System.arraycopy(jammed, 0, lastJammed, 0, 2);
            System.arraycopy(empty, 0, lastEmpty, 0, 2);


            // Box 0 uses sensor1 0x2 with shutter bit sensor0 0x40, and box 1 uses sensor1 0x4
            // with sensor1 0x20. Index 2 only reflects sensor1 0x40.
            setBoxState(0, boxStatus(0, (status.getSensor1() & 0x2)>0, (status.getSensor0() & 0x40)>0));
            setBoxState(1, boxStatus(1, (status.getSensor1() & 0x4)>0, (status.getSensor1() & 0x20)>0));
            setBoxState(2, new BoxState((status.getSensor1() & 0x40)>0 ? 1 : 0));
        }
    }

    private BoxState boxStatus(int boxId, boolean present, boolean shutterJammed) {
        // The sensor bit outranks the flags, and empty outranks jammed: with the bit clear and
        // both flags set the result is 2, and with everything clear it is 0.
        int status = present ? 1 :
                (empty[boxId] ? 2 :
                 (jammed[boxId]? 3 : 0));
        int flag = shutterJammed ? 1 : 0;
        return new BoxState(status, flag);
    }

    private boolean isReady(DeviceStatus status) {
        return !hasFault(status) && isOk(status);
    }

    private boolean isOk(DeviceStatus status) {
        if (status == null) {
            return true;
        }
        // A null status counts as OK; otherwise bit 0x40 of sensor1 must be clear.
        return (status.getSensor1() & 0x40) == 0;
    }

    private boolean hasFault(DeviceStatus status) {
        if (status == null) {
            return false;
        }
        // A null argument gives false. The bit tests read the lastStatus field, not the argument,
        // and flag any of the low six bits of sensor0 (0x3F) or sensor1 bits 0x01, 0x08 and 0x10
        // (0x19).
        if (globalJam) {
          return true;
        }
        if ((lastStatus.getSensor0() & 0x3F) > 0) {
            return true;
        }
        return (lastStatus.getSensor1() & 0x19) > 0;
    }

    @Override
    protected boolean isBoxLoaded(int boxId) {
        if (boxId < 0 || boxId > 1) {
            throw new IllegalArgumentException("BoxId must be in interval 0..1");
        }
        // No box counts as loaded before the first status read or while the device is not ready.
        if (lastStatus == null || !isReady(lastStatus)) {
            return false;
        }
        if (boxId == 0) {
            return !empty[0] && !jammed[0] && (lastStatus.getSensor1() & 0x2) == 0;
        }
        return !empty[1] && !jammed[1] && (lastStatus.getSensor1() & 0x4) == 0;
    }

    @Override
    public String toString() {
        return "LCDM2000{}";
    }
}
