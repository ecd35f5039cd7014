/*
 * Worker thread for the reader. It connects, aligns RF power, publishes device info, then polls
 * single-tag inventory every 100 ms and sends an identifier notification when a changed response
 * carries tag data. runLoop is a two-phase loop: phase 0 connects and configures, phase 1 polls.
 * Any IOException closes the port and sends the next iteration back to phase 0. Interrupting the
 * thread ends the loop, and run() closes the reader on the way out.
 */
package ru.torteza.hardware.rfid.rru9816;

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
import ru.torteza.io.serial.SerialPort;

class ReaderDriver extends BaseDevice implements Runnable, RfidDevice, RfidDeviceControl {
    private static final Logger LOG = LoggerFactory.getLogger(ReaderDriver.class);
    private final ReaderApi reader;
    private final Converter converter;
    private final int power;
    private final List<Thread> threads;

    /**
     * The super constructor runs first, then port, converter and power are validated before the
     * ReaderApi is built. The worker thread is created but not started here.
     */
    public ReaderDriver(SerialPort port, int address, int defPower, Converter converter) {
        super(new DeviceId(7, Factory.DESCRIPTION.getType(), address),
                "1.0.1", LOG);

        if (port == null) {
            throw new IllegalArgumentException("SerialPort is null");
        }

        if (converter == null) {
            throw new IllegalArgumentException("Converter is null");
        }

        // Same 0..30 range that setRfPower enforces, so bad configuration fails at creation rather
        // than inside the loop.
        if (defPower < 0 || defPower > 30) {
            throw new IllegalArgumentException("Power must be in range 0..30");
        }

        this.power = defPower;

        reader = new ReaderApi(port, LOG);
        this.converter = converter;
        threads = new LinkedList<Thread>();
        threads.add(new Thread(this, "drv(" + Factory.DESCRIPTION.getType() + ")"));
    }

    @Override
    public void run() {
        LOG.info("Start thread");

        try {
            runLoop();
        } catch (InterruptedException canceled) {
            // The interrupt flag is set again after the loop ends through InterruptedException.
            Thread.currentThread().interrupt();
        } finally {
            // Runs on every exit from runLoop, including unchecked exceptions.
            reader.close();
        }

        LOG.info("Stop thread");
    }

    @Override
    public RfidDeviceBase getInfo() {
        return null;
    }

    private void runLoop() throws InterruptedException {

        // phase 0 means connect and configure, 1 means poll. last holds the previous inventory
        // response and is kept across reconnects.
        int phase = 0;
        Response2 last = null;
        while (!Thread.currentThread().isInterrupted()) {

            try {

                switch (phase) {
                    case 0 :
                            // The port is opened on each pass through phase 0; the IOException
                            // handler below closes it again.
                            reader.open();

                            final ReaderInfo info = reader.getReaderInfo().log(LOG).getData();
                            // A failed info query yields no data. Throwing IOException sends it
                            // through the same close-and-retry path as transport errors.
                            if (info == null) {
                                throw new IOException("Reader info response has no data");
                            }


                            // Power is written only when the reader's value differs. The write
                            // result is only logged.
                            if (info.getPower() != power) {
                                reader.setRfPower(power).log(LOG);
                            } else {
                                LOG.info("Power is OK");
                            }

                            updateInfo(new DeviceInfo.DeviceInfoBuilder(7, Factory.DESCRIPTION.getType())
                                    .withDriver("1.0.1")
                                    .withFirmware(info.getVersion())
                                    .build());

                            updateStatus(0);

                            // No break follows, so setup falls straight into case 1 and the first
                            // inventory runs in the same iteration.
                            phase = 1;



                    case 1:

                        final Response2<TagData> current = reader.singleTagInventory();

                        // Only a response that differs from the last one, by Result's equals, is
                        // logged and can notify. Responses that compare equal are not reported
                        // again.
                        if (!current.equals(last)) {
                            LOG.info("{}", current);

                            // Not-found and error responses have no data. They still become last
                            // but send no notification.
                            if (current.getData() != null) {
                                //Notify
                                IdentifierNotifier.notifyIdentifier(
                                        new Identifier(Identifier.Type.SmartCard, converter.convert(current.getData().getBytes()))
                                );

                            }

                            last = current;

                        }

                        // Called after every poll that did not throw.
                        resetErrors();

                        // Sets the poll interval. An InterruptedException here leaves runLoop.
                        await(100);
                }

            } catch (final IOException exception) {
                // The failure is reported before the port is closed. Setting phase 0 makes the
                // next iteration reopen the port and reconfigure the reader.
                handleFailure(exception);
                reader.close();
                phase = 0;
            }
        }
    }

    @Override
    public RfidDeviceControl getControl() {
        return this;
    }

    @Override
    public List<Thread> getThreads() {
        return threads;
    }
}
