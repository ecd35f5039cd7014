/*
 * Reads barcodes from a serial port on the device's own thread. run polls the port and opens it
 * when it is closed, then splits incoming bytes on the options' stop character into trimmed
 * strings for listeners. An IOException goes to handleError, closes the port and waits a second
 * before the next try, while each pass without one calls resetErrors. The port is closed once the
 * thread is interrupted.
 */
package ru.torteza.hardware.bar.metrologic;

import java.io.IOException;

import org.slf4j.Logger;

import ru.torteza.hdw.dev.barcode.BarcodeConverter;
import ru.torteza.hdw.dev.barcode.BarcodeOptions;
import ru.torteza.hdw.dev.barcode.BarcodeReader;
import ru.torteza.io.ByteUtil;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.util.SerialPortFormatter;

class MetrologicBarcodeDevice extends BarcodeReader {

    /**
     * Required, since run and getModel both use it.
     */
    private final SerialPort port;

    public MetrologicBarcodeDevice(String type, int controllerSlot, SerialPort port, BarcodeOptions opts, BarcodeConverter converter, Logger log) {
        super(type, controllerSlot, opts, converter, log);
        if (port == null) {
            throw new IllegalArgumentException("SerialPort is null");
        }
        this.port = port;
    }

    @Override
    public void run() {
        log.info("Start thread");
        log.info("Device type: {}", getDeviceId().getType());
        log.info("Serial params: {}", SerialPortFormatter.describe(port));
        updateInfo(getDeviceInfo());
        updateStatus(0);
        // Keeps a partial barcode across reads, so a code split over several read calls is still
        // put together.
        StringBuilder sb = new StringBuilder();
        while (!Thread.currentThread().isInterrupted()) {
            try {
                try {
                    // Opening here also recovers from the close done after an IOException.
                    if (!port.isOpen()) {
                        port.open();
                    }
                    if (port.available() > 0) {
                        byte[] bytes = port.read(port.available());
                        log.debug("<<{}", ByteUtil.toHex(bytes));
                        for (byte aByte : bytes) {
                            // The stop byte is not appended. With CR as the stop char, bytes '1'
                            // '2' CR notify "12", and two stop bytes in a row notify an empty
                            // string.
                            if (aByte == options.getStopChar()) {
                                notifyListeners(sb.toString().trim());
                                sb = new StringBuilder();
                            } else {
                                sb.append((char) aByte);
                            }
                        }
                    } else {
                        // Poll interval while no data is waiting.
                        sleep(100);
                    }
                    // Reached after every pass without an IOException, idle ones included.
                    resetErrors();
                } catch (IOException e) {
                    handleError(e);
                    port.close();
                    // The one-second wait keeps a failing port from being reopened in a tight
                    // loop.
                    sleep(1000);
                }
            } catch (InterruptedException e) {
                // Setting the flag ends the while loop at its next check; an interrupt during
                // either sleep lands here as well.
                Thread.currentThread().interrupt();
            }
        }
        port.close();
        log.info("Stop thread");
    }

    @Override
    protected String getModel() {
        // The model is reported as the port's parameter description.
        return SerialPortFormatter.describe(port);
    }
}
