/*
 * Identifies a Terminal-FA device on a serial port by opening a client over a serial connection
 * and asking for its model name. A successful reply returns this package's Factory.DESCRIPTION,
 * and any I/O or protocol error becomes NotFoundException. Only prober index 0 gets serial
 * settings, 115200 baud.
 */
package ru.torteza.hardware.kkm.terminalfa;

import java.io.IOException;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.BaseProber;
import ru.torteza.hardware.search.NotFoundException;
import ru.torteza.hdw.CodeException;
import ru.torteza.hdw.proto.terminalfa.SerialTerminalFaConnection;
import ru.torteza.hdw.proto.terminalfa.TerminalFaClient;
import ru.torteza.io.serial.DataBits;
import ru.torteza.io.serial.Parity;
import ru.torteza.io.serial.SerialParams;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.serial.StopBits;

class TerminalFaSearcher extends BaseProber {

    @Override
    protected DeviceDescription probeDevice(SerialPort port) throws NotFoundException {
        TerminalFaClient protocol = new TerminalFaClient(new SerialTerminalFaConnection(port, log, true), log);
        try {
            protocol.open();
            // The model name itself is not inspected: any device that answers this request
            // successfully is taken as Terminal-FA.
            protocol.getModelName().requireSuccess();
            return Factory.DESCRIPTION;
        } catch (IOException | CodeException e) {
            throw new NotFoundException("Not found", e);
        }
        finally {
            // Closes the client whether or not the probe succeeded.
            protocol.close();
        }
    }

    @Override
    public int getPriority() {
        return 70;
    }

    @Override
    public SerialParams[] paramsFor(int prober) {
        // Any index other than 0 gets EMPTY_PARAMS.
        if (prober == 0) {
            return new SerialParams[]{new SerialParams(115200, DataBits.Eight, StopBits.One, Parity.None)};
        }
        else {
            return EMPTY_PARAMS;
        }
    }
}
