/*
 * Installs bill validator firmware images from the ebds configuration subfolder using the
 * protocol's block download commands. update wraps updateDevice, which either resumes a device
 * already in download mode from the temporary copy or finds newer application and bill set images.
 * It picks them by comparing the last three digits of the device's version codes with three-digit
 * file name suffixes, then copies each image to the temporary file and sends it. Each transfer
 * gets up to three attempts, first negotiating a faster port setting under short transport
 * retries, then sending 64-byte blocks if that succeeds and 32-byte blocks otherwise, and finally
 * waiting until the device is no longer busy.
 */
package ru.torteza.hardware.bvr.ebds;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;

import ru.torteza.hdw.HardwareConfig;
import ru.torteza.hdw.InitException;
import ru.torteza.hdw.base.UpdateListener;
import ru.torteza.io.serial.DataBits;
import ru.torteza.io.serial.Parity;
import ru.torteza.io.serial.SerialParams;
import ru.torteza.io.serial.StopBits;

public class EbdsFirmwareUpdater {

    /**
     * Read buffers reused for every block, one per block size; the fast path also sends block32 as
     * a final half block.
     */
    private final byte[] block32 = new byte[32];
    private final byte[] block64 = new byte[64];
    private final EbdsProtocol driver;
    private final Logger log;
    /**
     * Cached by getProductPrefix from the device serial on first use.
     */
    private EbdsVersion version;

    /**
     * Port settings restored after a fast download, the same 9600 7E1 settings EbdsSearch probes
     * with, because a successful negotiation switches the port to other parameters.
     */
    private final SerialParams fastParams = new SerialParams(9600, DataBits.Seven, StopBits.One, Parity.Even);

    /**
     * Every image is copied here before sending, and a device found in download mode is resumed
     * from whatever this file holds.
     */
    private final File tmpFile = new File(HardwareConfig.resolveSubFolder("ebds"), "mei-tmp");


    public EbdsFirmwareUpdater(EbdsProtocol driver, Logger log) {
        this.driver = driver;
        this.log = log;
    }

    /**
     * IO and init failures are logged and passed to onFailure instead of being thrown; success
     * reports elapsed milliseconds, and a null listener is allowed.
     */
    public void update(UpdateListener listener) {
        try {
            log.info("-----------------------------------------------------------------------------------------");
            log.info("Start ebds firmware update");
            long start = System.currentTimeMillis();
            updateDevice();
            log.info("Success");
            if (listener != null) {
                listener.onSuccess(System.currentTimeMillis() - start);
            }
        } catch (IOException | InitException ex) {
            log.error("Error on update firmware", ex);
            if (listener != null) {
                listener.onFailure(ex.getMessage());
            }
        }
    }

    /**
     * Throws InitException for an unknown product or a checksum that is not nine digits; returns
     * null when no newer app image exists.
     */
    public File findAppFirmware() throws InitException, IOException {
        String prefix = getProductPrefix();
        String versionString = driver.getChecksum();
        File file = findNewestFirmware(prefix + "-app", extractVersionSuffix(versionString));
        log.info("    App version: {}->{}", versionString, file);
        return file;
    }

    /**
     * The name includes the lower-cased extended info, e.g. prefix mei-sc83, info ABC and an
     * assembly code ending in 042 match mei-sc83-billset-abc-NNN with NNN above 042.
     */
    public File findBillsetFirmware() throws InitException, IOException {
        String prefix = getProductPrefix();
        String versionString = driver.getAssemblyCode();
        String currencyString = driver.getExtendedInfo();
        File file = findNewestFirmware(prefix + "-billset-" + currencyString.toLowerCase(),
            extractVersionSuffix(versionString));
        log.info("    Billset version: " + versionString + ", currencies: " + currencyString + "->" + file);
        return file;
    }

    private void updateDevice() throws IOException, InitException {
        // Download mode skips the file search and startDownload and sends the temporary file
        // directly.
        if (driver.isDownloadMode()) {
            downloadWithRetry(tmpFile);
        } else {
            log.info("    Firmware path: {}", HardwareConfig.resolveSubFolder("ebds"));

            // Both images are found before either is sent, so the bill set search uses version
            // codes read before the app download.
            File appFirmware = findAppFirmware();
            File billsetFirmware = findBillsetFirmware();

            if (appFirmware != null) {
                downloadFile(appFirmware);
            }

            if (billsetFirmware != null) {
                downloadFile(billsetFirmware);
            }
            log.info("The device is updated");
        }
    }

    private void downloadFile(File file) throws IOException, InitException {
        log.info("----------------------------");
        FileUtils.copyFile(file, tmpFile);
        log.info("Try to start download: {}", file.getName());
        // If startDownload is refused, the whole update aborts, including any bill set image still
        // to send.
        if (driver.startDownload()) {
            downloadWithRetry(tmpFile);
        } else throw new InitException("Can't run update process");
    }

    private void downloadWithRetry(File file) throws IOException, InitException {
        log.info("Try to speed up");

        // Each attempt restarts from block 0 with a new negotiation; failures in the first two
        // attempts are swallowed and the third is rethrown, and restoreTiming runs after every
        // attempt.
        for (int i = 0; i < 3; i++) {
            log.info("    Try №{}", i);
            try {
                // Two retries with a maximum delay of 100 apply to the negotiation and to the
                // whole transfer.
                setSlowTiming();
                SerialParams negotiatedParams = driver.negotiateSpeed();
                if (negotiatedParams != null) {
                    log.info("Select fast mode, port params: " + negotiatedParams);
                    driver.getPort().setParams(negotiatedParams);
                    downloadFast(file);
                } else {
                    log.info("Device is not support fast mode, standard mode is used ");
                    downloadSlow(file);
                }
                break;
            } catch (IOException | InitException ex) {
                if (i == 2) throw ex;
            } finally {
                restoreTiming();
            }
        }
    }

    /**
     * Sends 32-byte blocks and takes the block number each write returns as the next one to send,
     * so the device can make the loop repeat or skip blocks. A match resets the error count, so
     * only more consecutive mismatches than there are blocks abort. A zero-length file sends
     * nothing but still waits. After the last block it sleeps 60 s, then polls each second until
     * busy clears.
     */
    private void downloadSlow(File file) throws InitException, IOException {
        checkFileSize(file);
        int blocks = (int) (file.length() / 32);
        int nextBlock = 0;
        int errCount = 0;

        RandomAccessFile input = null;
        log.info("Block count: " + blocks);
        try {
            input = new RandomAccessFile(file, "r");
            while (nextBlock < blocks) {
                input.seek(nextBlock * 32);
                input.read(block32, 0, 32);
                int nxt = driver.writeBlock(nextBlock, block32);
                if (nxt != (nextBlock + 1)) {
                    errCount++;
                    log.error("Error on block download, next block=" + nxt);
                    if (errCount > blocks) {
                        throw new InitException("Block download does not progress, next block=" + nxt);
                    }
                } else {
                    errCount = 0;
                }
                nextBlock = nxt;
                if (nextBlock % 40 == 0) {
                    log.info("Loaded " + nextBlock + "/" + blocks);
                }
            }

            log.info("Download success. Sleep 60000ms...");
            Thread.sleep(60000);

            while (driver.readStatus().isBusy()) {
                log.info("Wait for normal state");
                Thread.sleep(1000);
            }
            log.info("Standart load done");

        } catch (InterruptedException ex) {
            // The interrupt flag is restored and the interruption surfaces as an IOException, so
            // the callers' IO handling applies.
            Thread.currentThread().interrupt();
            throw new IOException(ex);
        } finally {
            IOUtils.closeQuietly(input);
            log.info("Finish: " + driver.ping());
        }
    }

    /**
     * Because the file size is a multiple of 32, only the last block can be short, e.g. 4128 bytes
     * gives 64 full blocks plus block 64 read as 32 bytes, 65 in all. Error counting works as in
     * downloadSlow, with a 5 ms pause between writes.
     */
    private void downloadFast(File file) throws InitException, IOException {
        checkFileSize(file);
        boolean shortBlock = file.length() % 64 != 0;
        int blocks = (int) ((file.length() / 64) + (shortBlock ? 1 : 0));

        int nextBlock = 0;
        int errCount = 0;

        RandomAccessFile input = null;
        log.info("Block count: " + blocks);
        try {
            input = new RandomAccessFile(file, "r");
            while (nextBlock < blocks) {
                input.seek(nextBlock * 64);
                byte[] block;

                if (nextBlock == blocks - 1 && shortBlock) {
                    log.info("Load short block");
                    input.read(block = block32, 0, 32);
                } else {
                    input.read(block = block64, 0, 64);
                }

                int nxt = driver.writeLargeBlock(nextBlock, block);
                if (nxt != (nextBlock + 1)) {
                    errCount++;
                    log.error("Error on block download, next block=" + nxt);
                    if (errCount > blocks) {
                        throw new InitException("Block download does not progress, next block=" + nxt);
                    }
                } else {
                    errCount = 0;
                }
                nextBlock = nxt;

                Thread.sleep(5);
                if (nextBlock % 20 == 0) {
                    log.info("Loaded " + nextBlock + "/" + blocks);
                }
            }
            // The port goes back to fastParams before status polling, and the finally block does
            // this again so a failed transfer also leaves it there.
            driver.getPort().setParams(fastParams);

            log.info("Download success. Sleep 20000ms...");
            Thread.sleep(20000);

            while (driver.readStatus().isBusy()) {
                log.info("Wait for normal state");
                Thread.sleep(1000);
            }
            log.info("Fast load done");

        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw new IOException(ex);
        } finally {
            IOUtils.closeQuietly(input);
            driver.getPort().setParams(fastParams);
            log.info("Finish: " + driver.ping());
        }
    }


    /**
     * Найти файл с наибольшей версией, превышающей внутреннюю версию устройства
     */
    private File findNewestFirmware(String productName, String internalVersion) throws InitException {
        File selected = null;
        File mainFolder = HardwareConfig.resolveSubFolder("ebds");
        if (mainFolder.isDirectory()) {
            for (File file : mainFolder.listFiles()) {
                String name = file.getName();
                // Suffixes are compared as strings, which matches numeric order for three-digit
                // strings, e.g. device 105 with files -104, -106 and -110 selects -110.
                if (name.matches(productName + "-\\d{3}") && name.substring(name.length() - 3).compareTo(internalVersion) > 0) {
                    if (selected == null || file.getName().compareTo(selected.getName()) > 0) {
                        selected = file;
                    }
                }
            }
            if (selected != null) {
                // Only the chosen file is size-checked, so a malformed newest file raises
                // InitException instead of falling back to an older one.
                checkFileSize(selected);
            }
        }
        return selected;
    }




    private synchronized String getProductPrefix() throws InitException , IOException {
        if (version == null) {
            version = new EbdsVersion(driver.getDeviceSerial());
        }
        if (version.getProduct() == EbdsVersion.Product.SC) {
            return "mei-sc83";
        } else if (version.getProduct() == EbdsVersion.Product.SC_ADVANCE) {
            return "mei-scn83";
        } else {
            throw new InitException("Unknown device type: " + version.getVersion());
        }
    }

    /**
     * Keeps the last three of nine digits, e.g. 123456789 gives 789; any other format throws.
     */
    private String extractVersionSuffix(String version) throws InitException {
        if (version.matches("\\d{9}")) {
            return version.substring(6);
        } else {
            throw new InitException("Wrong version format: " + version);
        }
    }

    /**
     * Also rejects directories and missing paths; a zero-length file passes.
     */
    private void checkFileSize(File file) throws InitException {
        if(!file.isFile() || file.length() % 32 != 0){
            throw new InitException("File " + file.getName()+ " has wrong size="+ file.length() +", Data size is not a multiple of 32");
        }
    }

    private void restoreTiming(){
        driver.getTransport().setRetryCount(3);
        driver.getTransport().setMaxRetryDelay(2000);
    }


    private void setSlowTiming() {
        driver.getTransport().setRetryCount(2);
        driver.getTransport().setMaxRetryDelay(100);
    }
}
