/*
 * Drives a four-cassette note dispenser through Protocol for the NoteDispenserWorker base.
 * checkHardware opens the port and builds DeviceInfo from the ROM version only while deviceInfo is
 * null, then polls once. onIdle polls status and pushes box and overall state upward only when the
 * reply differs from the cached Status. resetAfterError closes the port and clears both cached
 * values, so the next checkHardware starts over. dispenseCounts sends one dispense command and
 * converts the per-cassette counts into BoxResult entries.
 */
package ru.torteza.hardware.bdm.ecdm400;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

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

class EcdmDevice extends NoteDispenserWorker {
    private static final CashDispenserDescriptor timings = new CashDispenserDescriptor(2000, 50, 4, 100);

    private final Protocol protocol;
    private final Logger logger;
    /**
     * Null means the port is not open or was reset; checkHardware uses this as the trigger to open
     * and identify.
     */
    private DeviceInfo deviceInfo;
    /**
     * Null after an error or reset, so the next good poll counts as a change and re-reports every
     * box.
     */
    private Status lastStatus;

    public EcdmDevice(String type, SerialPort port, Serializator serializator, Logger logger) {
        super(new DeviceId(16, type), port, serializator, timings, logger);
        this.protocol = new Protocol(port, logger);
        this.logger = logger;
    }

    @Override
    public int getLimit() {
        return 100;
    }

    @Override
    protected BoxResult[] dispenseCounts(int[] counts) throws IOException {
        logger.info("<<=================================================================================================");
        logger.info("Make dispense");
        logger.info("Counts: {}", Arrays.toString(counts));
        try {
            Result<DispenseResult> ans = protocol.dispense(counts[0], counts[1], counts[2], counts[3]);
            logger.info("Result: " + ans);
            List<CassetteOut> outs = ans.getData().getOuts();
            // Each cassette becomes BoxResult(dispensed, dispensed + rejected, rejected); for
            // example, 5 dispensed and 1 rejected gives BoxResult(5, 6, 1).
            return new BoxResult[]{new BoxResult(outs.get(0).getDispensed(), outs.get(0).getDispensed() + outs.get(0).getRejected(), outs.get(0).getRejected()),
                    new BoxResult(outs.get(1).getDispensed(), outs.get(1).getDispensed() + outs.get(1).getRejected(), outs.get(1).getRejected()),
                    new BoxResult(outs.get(2).getDispensed(), outs.get(2).getDispensed() + outs.get(2).getRejected(), outs.get(2).getRejected()),
                    new BoxResult(outs.get(3).getDispensed(), outs.get(3).getDispensed() + outs.get(3).getRejected(), outs.get(3).getRejected()),};
        } finally {
            logger.info(">>=================================================================================================");
        }
    }

    @Override
    public void resetAfterError() {
        protocol.close();
        deviceInfo = null;
        lastStatus = null;
    }

    @Override
    public boolean isBoxLoaded(int boxNumber) {
        if (lastStatus == null) {
            return false;
        }
        // A cassette counts as loaded only when bit 0x04 of its flags is clear, the same bit
        // onIdle turns into boxFlags 1; boxNumber indexes the four-entry list from 0.
        return (lastStatus.getCassettes().get(boxNumber).getStatusFlags() & 0x04) == 0;
    }

    @Override
    protected void checkHardware() throws IOException {
        if (deviceInfo == null) {
            logger.info("Open port");
            protocol.open();
            logger.info("Read rom version");
            Result<String> romResult = protocol.readRomVersion();
            logger.info("Version: " + romResult);

            DeviceInfo.DeviceInfoBuilder builder = new DeviceInfo.DeviceInfoBuilder(getDeviceId());
            builder.withDriver("2.0.1");
            builder.withVendor("PULOON");
            builder.withModel("LCDM-4000");
            builder.withFirmware(romResult.getData());
            deviceInfo = builder.build();
            updateInfo(deviceInfo);
            onIdle();
        }
    }

    @Override
    protected void onIdle() throws IOException {
        Result<Status> statusResult = protocol.readStatus();
        if (statusResult.getError() == 0) {
            Status status = statusResult.getData();
            // Status equality covers both flag bytes and every cassette field, so any change, even
            // in thickness or length, triggers a full re-report.
            if (lastStatus == null || !lastStatus.equals(statusResult.getData())) {
                logger.info("State is change: ({})", status);
                logger.info("               : {}", protocol.describeStatus(status));
                // Collects overall flags across cassettes: 4 if any cassette has bit 0x04 and 1 if
                // any has bit 0x08; for example, cassette 0 with 0x04 and cassette 2 with 0x08
                // gives 5.
                int lastE = 0;
                for (int i = 0; i < 4; i++) {
                    CassetteStatus cs = status.getCassettes().get(i);
                    int boxFlags = 0;
                    int dispenserFlags = 0;
                    logger.info("    Box " + i + " : " + protocol.describeBoxFlags(cs.getStatusFlags()) + ", (" + cs + ")");
                    if ((cs.getStatusFlags() & 0x4) > 0) {
                        lastE |= 4;
                        boxFlags = 1;
                    }
                    if ((cs.getStatusFlags() & 0x8) > 0) {
                        lastE |= 1;
                        dispenserFlags |= 1;
                    }
                    setBoxState(i, new BoxState(boxFlags, dispenserFlags));
                }
                // box 4 reports notes taken once flag 0x10 appears
                if ((status.getFlags0() & 0x10) > 0 && lastStatus != null && (lastStatus.getFlags0() & 0x10) == 0) {
                    setBoxState(4, new BoxState(1));
                } else {
                    setBoxState(4, new BoxState(0));
                }
                lastStatus = status;
                // Bit 0x10 of flags0 gives state 2 for as long as it stays set, unlike the
                // one-shot box 4 report.
                int state = (status.getFlags0() & 0x10) > 0 ? 2 : 0;
                updateState(new BdsState(state, lastE));
            }
        } else {
            int error = statusResult.getError();
            lastStatus = null;
            logger.error("Error on request state: {}, msg={}", ByteUtil.formatHexInts(error), protocol.errorMessage(error));
            // Device result codes 100 to 103 map to state 3 and any other non-zero code to -7;
            // transport failures never reach here because readStatus throws them.
            if (error >= 100 && error <= 103) {
                updateState(new BdsState(3, 0));
            } else {
                updateState(new BdsState(-7, 0));
            }
        }
    }

    @Override
    public String toString() {
        return "ECDM{" + '}';
    }
}
