/*
 * Probes a serial port for an ATOL-protocol cash register. It builds an AtolDriver over a channel
 * from createProtocol, reconnects, asks for the device type and maps the reported model to a
 * device description. The driver is disconnected whether the probe succeeds or fails. Subclasses
 * such as AtolSearchV3 use the two protected hooks to swap in another channel and description.
 */
package ru.torteza.hardware.kkm.atol;

import java.io.IOException;

import org.slf4j.Logger;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.BaseProber;
import ru.torteza.hardware.search.NotFoundException;
import ru.torteza.hdw.CodeException;
import ru.torteza.hdw.proto.atol.AtolDriver;
import ru.torteza.hdw.proto.atol.Connector;
import ru.torteza.hdw.proto.atol.KkmInfo;
import ru.torteza.hdw.proto.atol.SerialChannel;
import ru.torteza.io.serial.DataBits;
import ru.torteza.io.serial.Parity;
import ru.torteza.io.serial.SerialParams;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.serial.StopBits;

public class AtolSearch extends BaseProber {

    @Override
    protected DeviceDescription probeDevice(SerialPort device) throws NotFoundException {
        AtolDriver driver = new AtolDriver(createProtocol(device, log), log);

        try {
            driver.reconnect();

            KkmInfo info = driver.getKkmType().getDataOrThrow();

            // May return null when the model is not recognised; the null goes back to the caller
            // instead of a NotFoundException.
            return matchDescription(info);

        }
        catch (IOException | CodeException e) {
            // Both communication errors and device error codes are treated as no matching device
            // on this port.
            throw new NotFoundException("Not found", e);
        }
        finally {
            driver.disconnect();
        }
    }

    protected Connector createProtocol(SerialPort device, Logger log) {
        return new SerialChannel(device, log, 1, 100);
    }

    protected DeviceDescription matchDescription(KkmInfo info) {
        // Only model code 76 is recognised, and it maps to the "kzch" description.
        if (info.getModel() == 76)
            return loadDescription("kkm", "kzch");

        return null;
    }

    @Override
    public int getPriority() {
        return 70;
    }

    @Override
    public SerialParams[] paramsFor(int idx) {

        // Index 0 offers one setting at 115200 baud and index 1 offers five slower rates, all with
        // eight data bits, one stop bit and no parity. Any other index returns EMPTY_PARAMS.
        if (idx == 0)
            return new SerialParams[]{new SerialParams(115200, DataBits.Eight, StopBits.One, Parity.None)};

        else if (idx == 1)
            return new SerialParams[]{
                    new SerialParams(4800, DataBits.Eight, StopBits.One, Parity.None),
                    new SerialParams(57600, DataBits.Eight, StopBits.One, Parity.None),
                    new SerialParams(38400, DataBits.Eight, StopBits.One, Parity.None),
                    new SerialParams(19200, DataBits.Eight, StopBits.One, Parity.None),
                    new SerialParams(9600, DataBits.Eight, StopBits.One, Parity.None),
            };
        else
            return EMPTY_PARAMS;
    }
}
