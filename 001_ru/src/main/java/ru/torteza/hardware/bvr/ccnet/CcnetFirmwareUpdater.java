/*
 * Checks and installs bill-acceptor firmware from files in the hardware config's "ccnet"
 * subfolder. applyFirmwareVersion() compares the device part number with a version file and marks
 * the device info builder. updateIfNeeded() decides whether a write is needed. writeFirmware()
 * sends the parsed firmware blocks through CcnetProtocol while the device is in update mode,
 * leaves that mode and resets the device. The first two act only on the model that
 * isUpdatableModel() accepts, while writeFirmware() does no model check itself.
 */
package ru.torteza.hardware.bvr.ccnet;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;

import ru.ralriro.model.hardware.DeviceInfo;
import ru.torteza.hdw.UpdateFailureException;
import ru.torteza.hdw.HardwareConfig;
import ru.torteza.io.util.HexUtils;

class CcnetFirmwareUpdater {

    private final CcnetProtocol protocol;

    private final Logger logger;

    /**
     * Constructor
     * @param protocol - called protocol
     * @param logger - logger
     */
    public CcnetFirmwareUpdater(CcnetProtocol protocol, Logger logger) {
        this.protocol = protocol;
        this.logger = logger;
    }

    /**
     * Checks whether the model supports firmware update
     * @param info info
     * @return - boolean parameter
     */
    public boolean isUpdatableModel(CcnetInfo info) {
        // Null-safe: a missing identification counts as not updatable.
        return (info != null) && "SME".equals(info.getModel());
    }

    /**
     * Apply firmware version
     * @param builder - builder
     * @throws java.io.IOException - IO exception
     */
    public void applyFirmwareVersion(DeviceInfo.DeviceInfoBuilder builder) throws IOException {
        // Identification is requested from the device again here instead of being taken from the
        // caller.
        final CcnetInfo deviceInfo = protocol.getIdentification();

        if (isUpdatableModel(deviceInfo)) {
            logger.info("Search newest firmwares");

            try {

                File baseDir = HardwareConfig.resolveSubFolder("ccnet");

                // A missing folder or unreadable version file leaves the builder without any
                // update fields.
                if (baseDir.exists()) {
                    String partNumberVersion = deviceInfo.getPartNumber().trim();
                    logger.info("");

                    // ищем файл с последней версией обновления
                    File versionFile = new File(baseDir,
                            partNumberVersion.substring(0, 2).toLowerCase() + "_ssf.version");

                    // The version file is named from the first two characters of the trimmed part
                    // number, lowercased; for example, part number "AB123" selects
                    // "ab_ssf.version".
                    if (versionFile.canRead()) {
                        String updatePart = FileUtils.readFileToString(versionFile, Charset.defaultCharset()).trim();

                        logger.info("Versions: device=" + partNumberVersion + ", file=" + updatePart);

                        // hasUpdate is true whenever the file text differs from the part number
                        // ignoring case, whichever of the two is newer.
                        builder.withHasUpdate(!updatePart.equalsIgnoreCase(partNumberVersion));

                        List<String> updVersions = new LinkedList<>();
                        updVersions.add(updatePart);

                        builder.withUpdateList(updVersions);
                    }
                }
            } catch (IOException e) {
                // Read errors are logged and swallowed, so initDevice() still publishes the device
                // info.
                logger.error("Error on search newest firmwares", e);
            }
        }
    }

    /**
     * Write updating
     * @throws java.io.IOException - IO exception
     * @throws InterruptedException - Interrupted exception
     * @throws UpdateFailureException - update exception
     */
    public void writeFirmware() throws IOException, InterruptedException, UpdateFailureException {
        File baseDir = HardwareConfig.resolveSubFolder("ccnet");

        // This check sits outside the try, so a missing folder throws without exitUpdateMode() and
        // without the final reset.
        if (!baseDir.exists()) {
            throw new UpdateFailureException("Update directory not found: " + baseDir.getAbsolutePath());
        }

        try {
            // The status value is only logged; readiness is decided by isReady() below.
            int updateStatus = protocol.readUpdateStatus();
            logger.info("Update status: " + HexUtils.formatHexByte(updateStatus));

            if (!protocol.isReady()) {
                throw new UpdateFailureException("Updating mode not activated");
            } else {
                logger.info("Updating mode activated");
            }

            Thread.sleep(1000);

            // Block size comes from the substate as 2 << (n - 1); for example, n = 8 gives 2 << 7
            // = 256, the only size accepted.
            int blockSize = 2 << (protocol.getSubState() - 1);
            logger.info("Block size: " + blockSize);
            if (blockSize != 256) {
                throw new UpdateFailureException("Unknown type of card with block size: " + blockSize);
            }
            logger.info("Type of card: ssc");
            File srcFile = new File(baseDir, "sm.ssf");

            if (!srcFile.exists()) {
                throw new UpdateFailureException("Source file not found: " + srcFile.getAbsolutePath());
            }

            List<CcnetPacket> packets = FirmwareHexParser.parseHexFile(srcFile, blockSize);
            int packetId = 0;

            Thread.sleep(1000);
            logger.info("Write updating...");
            for (CcnetPacket packet : packets) {
                // Each packet gets up to five attempts, and a reply of 0xE0 counts as success. A
                // failed attempt waits 500 ms, and the fifth failure aborts the whole write.
                // packetId advances only on success.
                for (int i = 0; i < 5; i++) {
                    if (protocol.sendRaw(packet.toBytes()) == 0xE0) {
                        logger.info("Responce for block " + packetId++ + "/" + packets.size() + ", attempt" + (i + 1) + ": ok");
                        break;
                    }
                    logger.info("Responce for block " + packetId + "/" + packets.size() + ", attempt" + (i + 1) + ": error");
                    if (i >= 4) {
                        throw new UpdateFailureException("Error writet updating to memory");
                    }
                    Thread.sleep(500);
                }
            }

            Thread.sleep(1000);
            // Leaving update mode must also answer 0xE0. A 15 s wait then precedes the reset.
            if (protocol.exitUpdateMode() != 0xE0) {
                throw new UpdateFailureException("Stop updating mode error");
            } else {
                logger.info("Stop updating mode: ok");
                logger.info("Expect the device 15 seconds");
                Thread.sleep(15000);
                logger.info("Restarting device");
                protocol.reset();
            }
        } catch (UpdateFailureException e) {
            logger.error("Error on update", e);
            // On failure exitUpdateMode is sent once more before rethrowing. The finally block
            // always resets after 500 ms, so a successful write ends with two resets.
            protocol.exitUpdateMode();
            throw e;
        } finally {
            Thread.sleep(500);
            protocol.reset();
        }
    }

    /**
     * Update firmware if needed
     * @throws java.io.IOException - IO exception
     * @throws InterruptedException - Interrupted exception
     * @throws UpdateFailureException - update exception
     */
    public void updateIfNeeded() throws IOException, InterruptedException, UpdateFailureException {
        CcnetInfo deviceInfo = protocol.getIdentification();
        logger.info("Model info: " + deviceInfo);
        if (isUpdatableModel(deviceInfo)) {

            File baseDir = HardwareConfig.resolveSubFolder("ccnet");

            // The file name here is fixed. A missing file makes readFileToString throw an
            // IOException to the caller.
            String versionText = FileUtils.readFileToString(
                    new File(baseDir, "sm_ssf.version"),
                    Charset.defaultCharset())
                    .trim();

            // The firmware counts as current when the version text ends with the trimmed part
            // number; for example, text "x-AB123" and part number "AB123" need no write.
            if (versionText.endsWith(deviceInfo.getPartNumber().trim())) {
                logger.info("Device has some firmware, update is not required");
            } else {
                logger.info("Try to update firmware from=" + deviceInfo.getFirmware() + " to=" + versionText);
                writeFirmware();
            }


        } else {
            // Reaches flashFirmware() as a failure passed to its listener.
            throw new UpdateFailureException("Device is not support firmware update");
        }
    }


}
