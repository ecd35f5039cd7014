/*
 * Probes a serial port for the bill acceptor. It opens a protocol with retries disabled and
 * requests the bill table. A completed request returns the factory description, and any
 * IOException means not found. paramsFor() supplies the serial settings to try for each baud
 * index.
 */
package ru.torteza.hardware.bvr.ccnet;

import java.io.IOException;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.BaseProber;
import ru.torteza.hardware.search.NotFoundException;
import ru.torteza.io.serial.DataBits;
import ru.torteza.io.serial.Parity;
import ru.torteza.io.serial.SerialParams;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.serial.StopBits;

class CcnetSearcher extends BaseProber {

    public CcnetSearcher() {
        super(45);
    }

    @Override
    protected DeviceDescription probeDevice(SerialPort port) throws NotFoundException {
        CcnetProtocol protocol = new CcnetProtocol(port, log);
        // Retries are turned off before any exchange, so a silent port fails on the first attempt
        // the protocol makes.
        protocol.disableRetries();
        try {
            protocol.open();
            protocol.requestBillTable();
            // Reaching this line means open and the bill-table request both completed without
            // IOException.
            return Factory.DESCRIPTION;
        } catch (IOException e) {
            throw new NotFoundException("Not found", e);
        } finally {
            // The probe's port is closed on both success and failure.
            protocol.close();
        }
    }

    @Override
    public SerialParams[] paramsFor(int baudsIndex) {
        // Index 0 uses the base defaults, index 1 tries 19200 baud with 8 data bits, 1 stop bit
        // and no parity, and any other index yields no settings.
        switch (baudsIndex) {
            case 0:
                return DEFAULT_PARAMS;
            case 1:
                return new SerialParams[]{
                        new SerialParams(19200, DataBits.Eight, StopBits.One, Parity.None)
                };
            default:
                return EMPTY_PARAMS;
        }
    }

    @Override
    public boolean isSuitable(SerialPort port) {
        return matchesFlags(port, 1);
    }

}
