/*
 * Probes a serial port for the device by opening an InpassaDevice on it and running its connection
 * check. Success returns Factory.DESCRIPTION, and any IOException becomes NotFoundException.
 * getParams offers one setting, 115200 baud 8N1, for attribute 0 and none for any other attribute.
 */
package ru.torteza.pos.inpassa;

import java.io.IOException;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.BaseProber;
import ru.torteza.hardware.search.NotFoundException;
import ru.torteza.io.serial.DataBits;
import ru.torteza.io.serial.Parity;
import ru.torteza.io.serial.SerialParams;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.serial.StopBits;

public class InpassaSearcher extends BaseProber {

    @Override
    protected DeviceDescription probeDevice(SerialPort port) throws NotFoundException {
        InpassaDevice dev = new InpassaDevice(port);
        // Timeouts are reset before open so the probe starts from the device's default timing.
        dev.resetTimeouts();
        try {
            dev.open();
            dev.checkConnectionAndWait();
            return Factory.DESCRIPTION;
        } catch (IOException e) {
            throw new NotFoundException("Not found", e);
        } finally {
            // The device is closed on both the success path and the failure path, so the port is
            // released however the check ends.
            dev.close();
        }
    }

    @Override
    public SerialParams[] getParams(int attr) {
        if (attr == 0) {
            return new SerialParams[] {
                new SerialParams(115200, DataBits.Eight, StopBits.One, Parity.None)
            };
        }
        return EMPTY_PARAMS;
    }


}
