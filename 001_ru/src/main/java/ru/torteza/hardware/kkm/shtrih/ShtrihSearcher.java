/*
 * Identifies a Shtrih-protocol device on a serial port and maps the model id it reports to a
 * device description. Any I/O or protocol error during the probe becomes NotFoundException, and
 * the protocol is closed whether or not the probe succeeds. paramsFor supplies serial settings for
 * prober indexes 0 and 1 only.
 */
package ru.torteza.hardware.kkm.shtrih;

import java.io.IOException;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.BaseProber;
import ru.torteza.hardware.search.NotFoundException;
import ru.torteza.hdw.CodeException;
import ru.torteza.hdw.proto.shtrih.DeviceInfo2;
import ru.torteza.hdw.proto.shtrih.ShtrihProtocol;
import ru.torteza.io.serial.DataBits;
import ru.torteza.io.serial.Parity;
import ru.torteza.io.serial.SerialParams;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.serial.StopBits;

/**
 * Probes a serial port for a Shtrih-compatible device and picks the description by its model id.
 */
class ShtrihSearcher extends BaseProber {

    @Override
    protected DeviceDescription probeDevice(SerialPort port) throws NotFoundException {
        ShtrihProtocol protocol = new ShtrihProtocol(port, log, true);
        try {
            protocol.open();
            // requireSuccess turns a failed reply into a CodeException, which the catch below
            // reports as not found.
            DeviceInfo2 info = protocol.getInfo().requireSuccess().getData();
            // Model 255 gets the payonline description, model 0x10 a description loaded by key,
            // and every other model the Shtrih description from this package.
            if (info.getModelId() == 255) {
                return ru.torteza.hardware.kkm.payonline.Factory.DESCRIPTION;
            }
            else if (info.getModelId() == 0x10) {
                return loadDescription("kkm", "payonline-vkp80");
            }
            else {
                return Factory.DESCRIPTION;
            }
        } catch (IOException | CodeException e) {
            throw new NotFoundException("Not found", e);
        }
        finally {
            // Runs on success and on failure, so the port is released after every probe.
            protocol.close();
        }
    }

    @Override
    public int getPriority() {
        return 70;
    }

    @Override
    public SerialParams[] paramsFor(int prober) {
        // Index 0 tries only 115200 baud; index 1 tries five lower rates in array order, starting
        // with 4800; any other index gets EMPTY_PARAMS.
        if (prober == 0) {
            return new SerialParams[]{new SerialParams(115200, DataBits.Eight, StopBits.One, Parity.None)};
        }
        else if (prober == 1) {
            return new SerialParams[]{
                    new SerialParams(4800, DataBits.Eight, StopBits.One, Parity.None),
                    new SerialParams(57600, DataBits.Eight, StopBits.One, Parity.None),
                    new SerialParams(38400, DataBits.Eight, StopBits.One, Parity.None),
                    new SerialParams(19200, DataBits.Eight, StopBits.One, Parity.None),
                    new SerialParams(9600, DataBits.Eight, StopBits.One, Parity.None)
            };
        }
        else {
            return EMPTY_PARAMS;
        }
    }
}
