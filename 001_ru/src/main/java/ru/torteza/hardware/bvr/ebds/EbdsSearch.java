/*
 * Probes a serial port for the bill validator with short transport limits: the port matches if it
 * opens and answers the serial and model code queries, and it is closed either way. Only parameter
 * index 0 offers a setting, 9600 baud 7E1.
 */
package ru.torteza.hardware.bvr.ebds;

import java.io.IOException;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.BaseProber;
import ru.torteza.hardware.search.NotFoundException;
import ru.torteza.io.serial.DataBits;
import ru.torteza.io.serial.Parity;
import ru.torteza.io.serial.SerialParams;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.serial.StopBits;

class EbdsSearch extends BaseProber {

    @Override
    protected DeviceDescription probeDevice(SerialPort port) throws NotFoundException {

        EbdsProtocol driver = new EbdsProtocol(port, log);
        // One retry and a 400 timeout keep probing short when no device answers; any IOException
        // becomes NotFoundException.
        driver.getTransport().setRetryCount(1);
        driver.getTransport().setMaxRetryDelay(3);
        driver.getTransport().setTimeout(400);
        try {
            driver.open();
            driver.getDeviceSerial();
            driver.getModelCode();
            return Factory.DESCRIPTION;
        } catch (IOException ex) {
            throw new NotFoundException("Not found", ex);
        } finally {
            driver.close();
        }
    }

    @Override
    public SerialParams[] getParams(int index) {
        if (index == 0) {
            return new SerialParams[]{
                    new SerialParams(9600, DataBits.Seven, StopBits.One, Parity.Even)
            };
        }
        return EMPTY_PARAMS;
    }

    @Override
    public int getPriority() {
        return 49;
    }

    @Override
    public boolean isSuitable(SerialPort port) {
        return matchesFlags(port, 3);
    }
}
