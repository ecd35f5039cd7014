/*
 * Checks a serial port for a Metrologic reader by sending a fixed command and reading a one-byte
 * reply. getParams supplies the serial settings to try in each search mode. probeDevice returns
 * null only when the reply is 6 or 21 and nothing further is waiting. Every other outcome,
 * including an IOException, ends in NotFoundException, and the port is closed on each path.
 */
package ru.torteza.hardware.bar.metrologic;

import java.io.IOException;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.BaseProber;
import ru.torteza.hardware.search.NotFoundException;
import ru.torteza.io.serial.DataBits;
import ru.torteza.io.serial.Parity;
import ru.torteza.io.serial.SerialParams;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.serial.StopBits;

class MetrologicSearcher extends BaseProber {

    public MetrologicSearcher() {
        super(70, 3);
    }

    @Override
    protected DeviceDescription probeDevice(SerialPort port) throws NotFoundException {
        try {
            port.open();
            // 100 ms caps how long the following reads may wait.
            port.setTimeout(100);
            port.write((byte) 2, (byte) 57, (byte) 57, (byte) 57, (byte) 57, (byte) 57, (byte) 57, (byte) 3);
            int response = port.readByte();
            // Any other reply falls through to the NotFoundException after the finally block.
            if (response == 6 || response == 21) {
                // If more bytes follow the reply, the probe also falls through to
                // NotFoundException.
                if (port.available() == 0) {
                    // Повторяем ту же команду после ответа ACK/NAK
                    port.write((byte) 2, (byte) 57, (byte) 57, (byte) 57, (byte) 57, (byte) 57, (byte) 57, (byte) 3);
                    // The finally block still closes the port before this null reaches the caller.
                    return null;
                }
            }
        } catch (IOException e) {
            throw new NotFoundException("Not found", e);
        } finally {
            port.close();
        }
        throw new NotFoundException("Not found");
    }

    @Override
    public SerialParams[] getParams(int mode) {
        // Mode 0 tries only 9600 8N1; mode 1 tries 4800, 19200, 57600 and 38400 in that order; any
        // other mode gets EMPTY_PARAMS.
        if (mode == 0) {
            return new SerialParams[]{
                    new SerialParams(9600, DataBits.Eight, StopBits.One, Parity.None)
            };
        } else if (mode == 1) {
            return new SerialParams[]{
                    new SerialParams(4800, DataBits.Eight, StopBits.One, Parity.None),
                    new SerialParams(19200, DataBits.Eight, StopBits.One, Parity.None),
                    new SerialParams(57600, DataBits.Eight, StopBits.One, Parity.None),
                    new SerialParams(38400, DataBits.Eight, StopBits.One, Parity.None),
            };
        } else {
            return EMPTY_PARAMS;
        }
    }
}
