/*
 * Probes a serial port for the dispenser by opening it in quick mode, with one attempt and a short
 * ACK timeout, and sending a ping. Any completed exchange counts as found whatever its result
 * code, any I/O failure becomes NotFoundException, and the port is closed in every case.
 */
package ru.torteza.hardware.bdm.ecdm400;

import java.io.IOException;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.BaseProber;
import ru.torteza.hardware.search.NotFoundException;
import ru.torteza.io.serial.SerialParams;
import ru.torteza.io.serial.SerialPort;

class EcdmSearcher extends BaseProber {

    public EcdmSearcher() {
        super(60, 1);
    }

    @Override
    protected DeviceDescription probeDevice(SerialPort port) throws NotFoundException {
        Protocol p = new Protocol(port, log);
        p.quickMode();
        try {
            p.open();
            p.ping();
            return Factory.DESCRIPTION;
        } catch (IOException e) {
            throw new NotFoundException("Not found", e);
        } finally {
            p.close();
        }
    }

    @Override
    public SerialParams[] getParams(int k) {
        return paramsFor(k);
    }
}
