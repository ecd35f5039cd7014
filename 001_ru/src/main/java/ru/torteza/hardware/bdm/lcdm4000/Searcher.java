/*
 * Probes a serial port for the dispenser by opening it and sending a ROM-version query and a
 * status query. Any I/O failure becomes NotFoundException, and the finally block closes the port
 * either way.
 */
package ru.torteza.hardware.bdm.lcdm4000;

import java.io.IOException;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.NotFoundException;
import ru.torteza.hardware.search.SerialProber;
import ru.torteza.io.serial.SerialPort;

class Searcher extends SerialProber {

    public Searcher() {
        super(29, 1);
    }

    @Override
    protected DeviceDescription probeDevice(SerialPort port) throws NotFoundException {
        Commands commands = new Commands(port, log);
        // One attempt keeps the probe of an empty port to a single timeout per query.
        commands.useSingleAttempt();
        try {
            commands.open();
            commands.getRomVersion();
            commands.getStatus();
            return null;
        } catch (IOException ioe) {
            throw new NotFoundException("Not found", ioe);
        } finally {
            commands.close();
        }
    }
}
