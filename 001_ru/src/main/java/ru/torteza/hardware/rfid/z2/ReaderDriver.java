/*
 * Polls a serial RFID reader on its own thread and splits the incoming bytes into lines. Bytes
 * collect in a buffer until a carriage return or line feed; the line then goes to the Converter,
 * and any text it yields is published through IdentifierNotifier as a SmartCard identifier. The
 * port is opened lazily, closed and later reopened after an I/O error, and closed when the thread
 * is interrupted. The worker thread is created in the constructor and handed out through
 * getThreads.
 */
package ru.torteza.hardware.rfid.z2;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.ralriro.model.hardware.DeviceId;
import ru.ralriro.model.hardware.DeviceInfo;
import ru.torteza.hdw.base.BaseDevice;
import ru.torteza.hdw.dev.idr.Identifier;
import ru.torteza.hdw.dev.idr.IdentifierNotifier;
import ru.torteza.hdw.dev.rfid.RfidDevice;
import ru.torteza.hdw.dev.rfid.RfidDeviceBase;
import ru.torteza.hdw.dev.rfid.RfidDeviceControl;
import ru.torteza.hdw.dev.rfid.converter.Converter;
import ru.torteza.io.ByteUtil;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.util.SerialPortFormatter;

class ReaderDriver
        extends BaseDevice
        implements Runnable, RfidDevice, RfidDeviceControl {

    private static final Logger logger = LoggerFactory.getLogger(ReaderDriver.class);

    private final SerialPort port;
    private final Converter converter;

    private final List<Thread> threads;

    /**
     * Both the port and the converter are required; number goes into the device id next to the
     * factory's type.
     */
    public ReaderDriver(SerialPort serialPort, int number, Converter converter) {
        super(new DeviceId(7, Factory.DESCRIPTION.getType(), number), "1.0.0",
                logger);
        if (serialPort == null) {
            throw new IllegalArgumentException("SerialPort is null");
        }
        if (converter == null) {
            throw new IllegalArgumentException("Converter is null");
        }

        this.port = serialPort;
        this.converter = converter;

        this.threads = new LinkedList<>();
        // Only creates the worker thread, named from the factory type, for example drv(z2); it is
        // not started here.
        this.threads
                .add(new Thread(
                        this,
                        (new StringBuilder()).append("drv(")
                                .append(Factory.DESCRIPTION.getType())
                                .append(")").toString()));
    }

    /**
     * An interrupt ends the poll loop, and the flag is restored so the thread's owner can still
     * see it.
     */
    @Override
    public void run() {
        logger.info("Start thread");
        try {
            pollReader();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        logger.info("Stop thread");
    }

    @Override
    public RfidDeviceBase getInfo() {
        return null;
    }

    private void pollReader() throws InterruptedException {
        logger.info("Start thread");
        logger.info("Device type: {}", getDeviceId().getType());
        logger.info("Serial params: {}", SerialPortFormatter.describe(port));
        // Publishes the device info and status 0 once, before the first read.
        updateInfo(new DeviceInfo.DeviceInfoBuilder(7,
                                         Factory.DESCRIPTION.getType()).withDriver("1.0.0")
                .
                build());
        updateStatus(0);

        // Holds the bytes of the current line that has no terminator yet. It survives across
        // reads, so a line split between two chunks is joined.
        byte[] buffer = new byte[0];
        while (true) {
            // Checked at the top of every pass; an interrupt caught further down ends the loop
            // here.
            if (Thread.currentThread().isInterrupted()) {
                break;
            }
            try {
                try {
                    // Opens the port on the first pass and again after an I/O error has closed it.
                    if (!port.isOpen()) {
                        port.open();
                    }
                    if (port.available() > 0) {
                        final byte[] chunk = port.read(port.available());
                        logger.debug("<<{}", ByteUtil.toHex(chunk));
                        for (byte byteValue : chunk) {
                            // Either CR or LF ends a line, and an empty buffer is skipped, so CRLF
                            // gives one line. For the bytes A, B, CR, LF, the line AB is converted
                            // at CR and the LF finds nothing to convert.
                            if (byteValue == '\n' || byteValue == '\r') {
                                if (buffer.length > 0) {
                                    final String text = converter.convert(buffer);
                                    logger.info("Readed: {}", text);
                                    // A null result from the converter is only logged, not
                                    // published.
                                    if (text != null) {
                                        IdentifierNotifier.notifyIdentifier(new Identifier(
                                                Identifier.Type.SmartCard,
                                                text));
                                    }
                                }
                                buffer = new byte[0];
                            } else {
                                buffer = ByteUtil
                                        .concat(new byte[][]{buffer, {byteValue}});
                            }
                        }
                    } else {
                        // Idle wait when no bytes are pending.
                        sleep(100);
                    }
                    // Reached after every pass without an I/O error, idle passes included.
                    resetErrors();
                } catch (IOException e) {
                    // After an I/O error the port is closed and the loop waits longer before
                    // reopening. Any partial line is discarded.
                    buffer = new byte[0];
                    handleError(e);
                    port.close();
                    sleep(1000);
                }
            } catch (InterruptedException e) {
                // An interrupted sleep from either branch lands here; the flag is set again and
                // the loop exits at the next check.
                Thread.currentThread().interrupt();
            }
        }
        port.close();
        logger.info("Stop thread");
    }

    @Override
    public RfidDeviceControl getControl() {
        return this;
    }

    @Override
    public List<Thread> getThreads() {
        return this.threads;
    }
}
