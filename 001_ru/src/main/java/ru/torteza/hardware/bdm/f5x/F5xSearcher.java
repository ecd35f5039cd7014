/*
 * Probes a serial port for an F5x device by opening it and sending cancel; an IOException means
 * not found, and the client is closed in every case. Only the first search iteration supplies
 * serial parameters.
 */
package ru.torteza.hardware.bdm.f5x;

import java.io.IOException;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.BaseProber;
import ru.torteza.hardware.search.NotFoundException;
import ru.torteza.io.serial.SerialParams;
import ru.torteza.io.serial.SerialPort;

public class F5xSearcher extends BaseProber {

    public F5xSearcher() {
        super(50);
    }

    @Override
    protected DeviceDescription probeDevice(SerialPort port) throws NotFoundException {
        F5xDevice client = new F5xDevice(port, log);
        try {
            client.open();
            client.cancel();
            // A cancel that completes without IOException counts as a match.
            return Factory.DESCRIPTION;
        } catch (IOException e) {
            throw new NotFoundException("Not found", e);
        }finally {
            client.close();
        }
    }

    @Override
    public SerialParams[] getParams(int iteration) {
        return iteration == 0 ? EVEN_PARAMS : EMPTY_PARAMS;
    }
}
