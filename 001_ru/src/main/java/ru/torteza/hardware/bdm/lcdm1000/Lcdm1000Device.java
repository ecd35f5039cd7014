/*
 * Drives a single-cassette note dispenser over a serial port through DispenserProtocol, filling
 * the hooks that NoteDispenserWorker calls. checkHardware opens the port and reads the ROM version
 * once, onIdle polls status and publishes device and box state only on change, and dispenseCounts
 * issues notes from the upper box. resetAfterError closes the port and clears cached data so that
 * the next checkHardware reopens it. Dispense error codes set the jam, empty and global-jam flags,
 * which onIdle, hasFault and isBoxLoaded read and which a cassette remount seen by onIdle clears.
 */
package ru.torteza.hardware.bdm.lcdm1000;

import java.io.IOException;
import java.util.Arrays;

import org.slf4j.Logger;

import ru.ralriro.model.hardware.DeviceId;
import ru.ralriro.model.hardware.DeviceInfo;
import ru.torteza.hardware.bdm.lcdm2000.BoxCounts;
import ru.torteza.hardware.bdm.lcdm2000.DeviceStatus;
import ru.torteza.hardware.bdm.lcdm2000.DispenserProtocol;
import ru.torteza.hardware.bdm.lcdm2000.Result;
import ru.torteza.hdw.dev.cashdisp.BdsState;
import ru.torteza.hdw.dev.cashdisp.BoxState;
import ru.torteza.hdw.dev.cashdisp.CashDispenserDescriptor;
import ru.torteza.hdw.dev.cashdisp.boxed.BoxResult;
import ru.torteza.hdw.dev.cashdisp.dispense.NoteDispenserWorker;
import ru.torteza.io.ByteUtil;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.storage.io.Serializator;

public class Lcdm1000Device
    extends NoteDispenserWorker
{
    private final static CashDispenserDescriptor TIMING =
        new CashDispenserDescriptor(2000,30,1,60);
        
        
    private final DispenserProtocol driver;
    private final Logger log;
    private DeviceInfo deviceInfo;
    private DeviceStatus lastStatus;

    /**
     * Set from dispense error codes. The last* copies hold the values from the most recent state
     * publish, so onIdle republishes when only a flag has changed.
     */
    private boolean upperJammed;
    private boolean lastUpperJammed;
    private boolean upperEmpty;
    private boolean lastUpperEmpty;
    /**
     * Set by error 0x33 or 0x4c and cleared only by remount detection in onIdle; while it is set,
     * hasFault reports a fault.
     */
    private boolean globalJam;

    
    public Lcdm1000Device(SerialPort port, Serializator store, Logger log)
    {
        super(new DeviceId(16, Factory.DESCRIPTION.getType()), port, store, TIMING, log);
        this.log = log;
        upperJammed = false;
        upperEmpty = false;
        lastUpperJammed = false;
        lastUpperEmpty = false;
        driver = new DispenserProtocol(port, log);
    }

    @Override
    public int getLimit()
    {
        return 60;
    }

    @Override
    protected void resetAfterError()
    {
        log.info("Process connection error");
        // Clearing deviceInfo makes the next checkHardware reopen the port and reread the version.
        // Clearing lastStatus forces the next onIdle to publish state and to skip remount
        // detection on that poll.
        driver.close();
        deviceInfo = null;
        lastStatus = null;
    }

    @Override
    protected BoxResult[] dispenseCounts(int[] counts)
        throws IOException
    {
        log.info("<<=================================================================================================");
        log.info("Make dispense");
        log.info("Counts: " + Arrays.toString(counts));
        try
        {

            // Stays all zero when counts[0] is not positive: no driver call is made, and the
            // returned BoxResult reports nothing issued.
            BoxCounts dispensed = new BoxCounts(0, 0, 0, false);

            if (counts[0] > 0)
            {
                log.info("Issue from the upper box.");
                Result r = driver.dispenseUpper(counts[0]);
                log.info("    Result: " + r);
                // Flags are updated from the error code before the counts are read, so a failing
                // dispense still records its jam or empty state.
                handleDispenseResult(r, new int[] { counts[0] });
                dispensed = (BoxCounts) r.getData();
            }

            // The second value adds rejected notes to dispensed ones, so 5 dispensed and 1
            // rejected gives 6. Only counts[0] is ever read.
            return new BoxResult[] { new BoxResult(dispensed.getChecked(),
                dispensed.getDispensed() + dispensed.getRejected(), dispensed.getRejected()) };
        }
        finally
        {
            // Runs even when the driver throws IOException.
            log.info(">>=================================================================================================");
        }
    }

    private void handleDispenseResult(Result<BoxCounts> r, int... counts)
    {
        // Codes up to 0x31 are not reported. Higher codes, including 0x32, go to notifyProblem
        // with the hex code and the protocol message.
        if (r.getErrorCode() > 0x31)
        {
            String ec = ByteUtil.formatHexInts(new int[] { r.getErrorCode() });
            notifyProblem("Error on dispense: " + ec + ", msg=" + DispenserProtocol.errorMessage(r.getErrorCode()));
        }

        BoxCounts dispensed = r.getData();

        log.info("Upper: requested " + counts[0] + ", dispensed " + dispensed);

        // Any notes issued clear an earlier jam mark before the 0x32 check. For example,
        // requesting 10 with upperJammed set and getting 4 under 0x32 first clears the jam and
        // then sets it again.
        if (counts[0] > 0 && dispensed.getDispensed() > 0 && upperJammed)
        {
            upperJammed = false;
            log.info("Box 0 marked as normal");
        }

        if (r.getErrorCode() == 0x32)
        {
            log.error("Get error 0x32, check values");
            if (dispensed.getDispensed() < counts[0] && !upperJammed)
            {
                upperJammed = true;
                log.info("Box 0 marked as jammed");
            }
        }
        else if (r.getErrorCode() == 0x33 || r.getErrorCode() == 0x4c)
        {
            log.info("Set global jamm flag");
            globalJam = true;
        }
        else if (r.getErrorCode() == 0x38)
        {
            log.error("Get error 0x38 check values");
            if (!upperEmpty)
            {
                upperEmpty = true;
                log.info("Box 0 marked as empty");
            }
        }
    }

    @Override
    protected void checkHardware()
        throws IOException
    {
        // Runs only while deviceInfo is null, that is on first use and after resetAfterError, and
        // publishes the ROM version as the firmware.
        if (deviceInfo == null)
        {
            log.info("Open port");
            driver.open();
            log.info("Read rom version");
            String version = driver.readRomVersion();
            log.info("Version: " + version);
            DeviceInfo.DeviceInfoBuilder b = new DeviceInfo.DeviceInfoBuilder(getDeviceId());
            b.withVendor("PULOON");
            b.withModel("LCDM-1000");
            b.withDriver("2.1.0");
            b.withFirmware(version);
            deviceInfo = b.build();
            updateInfo(deviceInfo);
        }

    }

    @Override
    protected void onIdle()
        throws IOException
    {
            Result r = driver.readStatus();
            DeviceStatus nds = (DeviceStatus) r.getData();
            int cbFlags = 0;
            // State is published only when the status differs from the last one or a jam or empty
            // flag has changed since the last publish. The first poll always publishes, because
            // lastStatus is null.
            if (lastStatus == null || !lastStatus.equals(r.getData()) ||
                upperJammed != lastUpperJammed || upperEmpty != lastUpperEmpty)
            {

                //remount detect
                if (lastStatus != null)
                {
                    log.info("Jams: " + upperJammed);
                    log.info("Empty: " + upperEmpty);
                    // Sensor1 bit 0x02 going from set to clear is treated as a remount of cassette
                    // 0, and all three error flags are cleared before the new state is computed.
                    if ((lastStatus.getSensor1() & 0x02) > 0 && (nds.getSensor1() & 0x02) == 0)
                    {
                        log.info("Cassette 0 re-mounted, reset jamm & empty flag 0");
                        upperJammed = false;
                        upperEmpty = false;
                        globalJam = false;
                    }
                }

                // Both bits set gives cbFlags 5.
                if ((nds.getSensor1() & 0x02) > 0) cbFlags |= 4;
                if ((nds.getSensor0() & 0x40) > 0) cbFlags |= 1;

                // Must be assigned before hasFault runs, because hasFault's sensor checks read
                // lastStatus.
                lastStatus = (DeviceStatus) r.getData();
                log.info("State is change: " + SensorMessages.describeStatus(lastStatus) + "(" + lastStatus + ")");

                // Checks run in priority order: a fault gives 1, sensor1 bit 0 set gives 2, the
                // upper box marked empty gives -3, and otherwise the state is 0.
                int ds = 0;
                if (hasFault(lastStatus)) ds = 1;
                else if (!isSensorClear(lastStatus)) ds = 2;
                else if (upperEmpty) ds = -3;

                updateState(new BdsState(ds, cbFlags));

                lastUpperJammed = upperJammed;
                lastUpperEmpty = upperEmpty;

                // Box 1 uses sensor1 bit 0x01 and is never flagged empty.
                setBoxState(0, buildBoxStatus((nds.getSensor1() & 0x02) > 0, (nds.getSensor0() & 0x40) > 0));
                setBoxState(1, buildBoxStatus((nds.getSensor1() & 0x01) > 0, false));
            }
    }

    private BoxState buildBoxStatus(boolean mounted, boolean empty)
    {
        // State is 1 when mounted is true, otherwise 2 if the upper box is marked empty, 3 if it
        // is jammed, and 0 if neither. The upper-box flags feed both boxes.
        int state = mounted ? 1 :
            upperEmpty ? 2 :
            upperJammed ? 3 : 0;
        int flags = empty ? 1 : 0;
        return new BoxState(state, flags);
    }

    private boolean isReadyState(DeviceStatus status)
    {
        return !hasFault(status) && isSensorClear(status);
    }

    private boolean isSensorClear(DeviceStatus status)
    {
        // A null status counts as clear; otherwise sensor1 bit 0 must be 0.
        if(status == null) return true;
        return (status.getSensor1() & 1) == 0;
    }

    private boolean hasFault(DeviceStatus status)
    {
        // The jam flags are checked before any sensor bits. For example, sensor1 = 0x08 on its own
        // is a fault through the 0x19 mask.
        if(status == null) return false;
        if(globalJam) return true;
        if(upperJammed) return true;
        if((lastStatus.getSensor0() & 0x3F) > 0) return true; //b5:b0
        if((lastStatus.getSensor1() & 0x19) > 0) return true; //b4:b3,b0
        return false;
    }

    @Override
    protected boolean isBoxLoaded(int boxId)
    {
        // Only box 0 is valid; any other id throws, and a box that was never polled or is not
        // ready is reported as not loaded.
        if (boxId != 0) throw new IllegalArgumentException("BoxId must be in interval 0..0");

        if (lastStatus == null || !isReadyState(lastStatus)) return false;

        // A ready box also needs no empty or jam mark and sensor1 bit 0x02 clear.
        return !upperEmpty && !upperJammed && (lastStatus.getSensor1()&2)==0;
    }

    @Override
    public String toString()
    {
        return "LCDM1000{}";
    }


}
