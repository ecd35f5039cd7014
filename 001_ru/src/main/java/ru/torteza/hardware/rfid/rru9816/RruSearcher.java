/*
 * Serial-port probe for the reader. On each candidate port it opens a ReaderApi, runs init and a
 * reader-info query, and claims the port if no IOException occurs. The port is closed whether or
 * not the reader is found.
 */
package ru.torteza.hardware.rfid.rru9816;

import java.io.IOException;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.BaseProber;
import ru.torteza.hardware.search.NotFoundException;
import ru.torteza.io.serial.DataBits;
import ru.torteza.io.serial.Parity;
import ru.torteza.io.serial.SerialParams;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.serial.StopBits;

class RruSearcher extends BaseProber {
    @Override
    protected DeviceDescription probeDevice(SerialPort port) throws NotFoundException {
        System.out.println(port.asStr());

        final ReaderApi reader = new ReaderApi(port, log);
        try {

            reader.open();
            reader.init();

            // The response is not inspected. A reply with a non-zero result code still counts as
            // found, because getReaderInfo returns such codes instead of throwing.
            reader.getReaderInfo();

            return Factory.DESCRIPTION;
        } catch (IOException e) {
            // Any I/O failure is reported as NotFoundException.
            e.printStackTrace();
            throw new NotFoundException("Not found", e);
        } finally {
            reader.close();
        }
    }

    @Override
    public SerialParams[] paramsFor(int baudIndex) {
        // Only baud index 0 has settings (57600 8N1). Every other index yields EMPTY_PARAMS.
        switch (baudIndex) {
            case 0 :return new SerialParams[] { new SerialParams(57600, DataBits.Eight, StopBits.One, Parity.None)};
            default: return EMPTY_PARAMS;
        }
    }

    @Override
    public int getPriority() {
        return 0x37/*55*/;
    }

    @Override
    public boolean isSuitable(SerialPort port) {
        return matchesFlags(port, 3);
    }
}
