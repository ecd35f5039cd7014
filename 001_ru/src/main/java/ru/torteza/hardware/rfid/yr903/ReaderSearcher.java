/*
 * Decides whether a serial port has this reader by opening ReaderCommands over it, calling init
 * and requesting the firmware version. Any I/O error is reported as not found, and the port is
 * closed in every case. Priority and port suitability are also answered here for the search
 * framework.
 */
package ru.torteza.hardware.rfid.yr903;

import java.io.IOException;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.BaseProber;
import ru.torteza.hardware.search.NotFoundException;
import ru.torteza.io.serial.DataBits;
import ru.torteza.io.serial.Parity;
import ru.torteza.io.serial.SerialParams;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.serial.StopBits;

class ReaderSearcher extends BaseProber {

    @Override
    protected DeviceDescription probeDevice(SerialPort port) throws NotFoundException {
        System.out.println(port.asStr());
        ReaderCommands commands = new ReaderCommands(port, log);
        try {
            commands.open();
            commands.init();
            commands.getFirmwareVersion();
            return Factory.DESCRIPTION;
        } catch (IOException ex) {
            ex.printStackTrace();
            // The I/O cause is kept inside NotFoundException, so callers see why the probe failed.
            throw new NotFoundException("Not found", ex);
        } finally {
            // Runs on success too, so the probed port is never left open for the device created
            // later.
            commands.close();
        }
    }

    @Override
    public SerialParams[] getParams(int priority) {
        // Only priority 0 gets parameters. They are the same settings Factory.create uses.
        if (priority == 0) {
            return new SerialParams[]{new SerialParams(115200, DataBits.Eight, StopBits.One, Parity.None)};
        }
        return EMPTY_PARAMS;
    }

    @Override
    public int getPriority() {
        return 55;
    }

    @Override
    public boolean isSuitable(SerialPort port) {
        // Suitability is delegated to matchesFlags with the value 3.
        return matchesFlags(port, 3);
    }
}
