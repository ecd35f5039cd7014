/*
 * Runs the reader as a device with one polling thread. The loop opens the port, logs firmware and
 * power, and sets the power to 0x0a when the first reported value differs. It then publishes
 * device info and status 0. After that it reads memory bank 2 from address 0 for 6 words every 100
 * ms. A read unequal to the previous one is logged, and if it carries card data it is converted
 * and broadcast as a smart-card identifier. An I/O failure closes the port and repeats
 * initialization; interruption ends the loop, and the port is closed on exit.
 */
package ru.torteza.hardware.rfid.yr903;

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

    private final static Logger log = LoggerFactory.getLogger(ReaderDriver.class);


    private final ReaderCommands commands;
    private final Converter converter;
    /**
     * Holds the single thread that runs this driver; the constructor creates it but does not start
     * it.
     */
    private final List<Thread> threads;

    public ReaderDriver(SerialPort port, Converter converter) {
        super(new DeviceId(7, Factory.DESCRIPTION.getType()), "1.0.0", log);
        if (port == null) throw new IllegalArgumentException("SerialPort is null");
        if (converter == null) throw new IllegalArgumentException("Converter is null");

        commands = new ReaderCommands(port, log);
        this.converter = converter;

        threads = new LinkedList<>();
        threads.add(new Thread(this, "drv(" + Factory.DESCRIPTION.getType() + ")"));
    }

    @Override
    public void run() {
        log.info("Start thread");
        try {
            pollLoop();
        } catch (InterruptedException ex) {
            // Restores the interrupt flag that the thrown exception cleared.
            Thread.currentThread().interrupt();
        } finally {
            commands.close();
        }
        log.info("Stop thread");
    }

    @Override
    public RfidDeviceBase getInfo() {
        return null;
    }

    private void pollLoop() throws InterruptedException {
        final int INIT = 0;
        final int EXEC = 1;
        int status_step = INIT;
        // Remembers the last result, compared with equals, so only changes are logged and
        // notified. It is not reset on reconnect, so a tag still read the same way afterwards is
        // not reported again.
        ReadResult prevRead = null;
        while (!Thread.currentThread().isInterrupted()) {
            try {
                switch (status_step) {
                    case INIT:
                        commands.open();
                        String firmwareVersion = commands.getFirmwareVersion();
                        log.info("Firmware version: {}", firmwareVersion);

                        int[] power = commands.getPower();
                        log.info("Power: {}", power);
                        // Only the first reported value is checked; an empty answer is treated as
                        // already correct.
                        if (power.length > 0 && power[0] != 0x0a) {
                            log.info("Set power result: {}", commands.setPower(0x0a));
                        } else
                            log.info("Power is OK");
                        DeviceInfo info = new DeviceInfo.DeviceInfoBuilder(7, Factory.DESCRIPTION.getType()).withDriver("1.0.2").withFirmware(firmwareVersion).build();
                        updateInfo(info);
                        updateStatus(0);
                        status_step = EXEC;
                        // falls through: the first read happens right after initialization

                    case EXEC:
                    default:
                        // Six words give the 12 data bytes that CardData.getTid requires.
                        ReadResult currentRead = commands.readCard(new CardDataRequest(0x02, 0x00, 6));
                        if (!currentRead.equals(prevRead)) {
                            log.info("{}", currentRead);
                            if (currentRead.getValue() != null) {
                                log.info("  Tid: {}, em: {}", ((CardData)currentRead.getValue()).getTid(), ((CardData)currentRead.getValue()).getTagNumber());
                                // Only the memory data bytes, not the EPC, go through the
                                // converter into the identifier.
                                IdentifierNotifier.notifyIdentifier(new Identifier(Identifier.Type.SmartCard, converter.convert(((CardData)currentRead.getValue()).getData())));
                            }
                            prevRead = currentRead;
                        }
                        // A completed pass calls resetErrors, the counterpart of handleFailure in
                        // the catch below.
                        resetErrors();
                        await(100);
                        break;

                }
            } catch (IOException ex) {
                // Closing the port and returning to INIT makes the next pass reopen it and redo
                // the whole setup, including the power check.
                handleFailure(ex);
                commands.close();
                status_step = INIT;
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
