/*
 * Serial prober that checks whether an Arcus2 pin pad is on a port by opening a terminal on it and
 * running one exchange. Success returns the factory's device description, and any IOException
 * becomes NotFoundException. The terminal is closed in both cases.
 */
package ru.torteza.pos.arcus2;

import java.io.IOException;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.BaseProber;
import ru.torteza.hardware.search.NotFoundException;
import ru.torteza.io.serial.DataBits;
import ru.torteza.io.serial.Parity;
import ru.torteza.io.serial.SerialParams;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.serial.StopBits;

public class PinPadSearcher extends BaseProber {
    @Override
    protected DeviceDescription probeDevice(SerialPort id) throws NotFoundException {
        Arcus2Terminal terminal = new Arcus2Terminal(id, null);
        terminal.release();
        try {
            terminal.open();
            terminal.notImplemented();
            return Factory.DESCRIPTION;
        } catch (IOException e) {
            throw new NotFoundException("Not found", e);
        } finally {
            terminal.close();
        }
    }

    @Override
    public SerialParams[] getParams(int i) {
        // Only index 0 has settings: a single set of 19200 baud, eight data bits, one stop bit and
        // no parity. Every other index gets EMPTY_PARAMS.
        if (i == 0) {
            return new SerialParams[]{
                    new SerialParams(
                            19200,
                            DataBits.Eight,
                            StopBits.One,
                            Parity.None
                    )};
        }
        return EMPTY_PARAMS;
    }
}
