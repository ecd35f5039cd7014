/*
 * Detects a ttp2000 printer on serial or USB ports. Each entry point opens the port, prepares it,
 * runs the shared device-id probe and closes the port in a finally block, turning any IOException
 * into NotFoundException. The probe's answer decides between returning the "pos"/"ttp2000"
 * description and throwing. paramsFor lists the serial settings to try at each priority level.
 */
package ru.torteza.hardware.pos.ttp2000;

import java.io.IOException;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.BaseProber;
import ru.torteza.hardware.search.NotFoundException;
import ru.torteza.hardware.search.PortProbe;
import ru.torteza.io.BidirectionPort;
import ru.torteza.io.serial.DataBits;
import ru.torteza.io.serial.Flush;
import ru.torteza.io.serial.Parity;
import ru.torteza.io.serial.SerialParams;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.serial.StopBits;
import ru.torteza.io.usb.UsbPort;

public class ZebraSearch extends BaseProber implements PortProbe {

    @Override
    protected DeviceDescription probeDevice(SerialPort port) throws NotFoundException {
        try {
            port.open();
            // Clears both the receive and transmit buffers so stale bytes are not taken as part of
            // a reply.
            port.flush(Flush.RxTx);
            return probeBidirectional((BidirectionPort) port);
        } catch (IOException e) {
            throw new NotFoundException("Not found", e);
        } finally {
            port.close();
        }
    }

    @Override
    public DeviceDescription find(UsbPort port) throws NotFoundException {
        try {
            port.open();
            // Sets the USB timeout to 20 before the first query; the unit is defined by UsbPort.
            port.setTimeout(20);
            return probeBidirectional((BidirectionPort) port);
        } catch (IOException e) {
            throw new NotFoundException("Not found", e);
        } finally {
            port.close();
        }
    }

    private DeviceDescription probeBidirectional(BidirectionPort port) throws IOException, NotFoundException {
        DeviceIdReader reader = new DeviceIdReader(port);
        // Firmware and serial are only read and logged. An error in either still aborts the probe,
        // but only the device id decides the match.
        log.info("Firmware: " + reader.readFirmware());
        log.info("Serial: " + reader.readSerial());
        ZebraDeviceId device = reader.readDeviceId();
        log.info("Device ID: " + device);
        if (device.isTtp20()) {
            return loadDescription("pos", "ttp2000");
        } else {
            throw new NotFoundException("Not found: " + device);
        }
    }

    @Override
    public SerialParams[] paramsFor(int priority) {
        // Priority 0 tries 9600 baud, 1 tries 19200, and 2 tries 38400, 57600 and 115200, all with
        // eight data bits, one stop bit and no parity; other priorities get EMPTY_PARAMS.
        if (priority == 0) {
            return new SerialParams[] {
                    new SerialParams(9600, DataBits.Eight, StopBits.One, Parity.None)
            };
        } else if (priority == 1) {
            return new SerialParams[] {
                    new SerialParams(19200, DataBits.Eight, StopBits.One, Parity.None)
            };
        } else if (priority == 2) {
            return new SerialParams[]{
                    new SerialParams(38400, DataBits.Eight, StopBits.One, Parity.None),
                    new SerialParams(57600, DataBits.Eight, StopBits.One, Parity.None),
                    new SerialParams(115200, DataBits.Eight, StopBits.One, Parity.None),
            };
        } else {
            return EMPTY_PARAMS;
        }
    }

    @Override
    public int getPriority() {
        return 80;
    }

    @Override
    public boolean isSuitable(SerialPort port) {
        return matchesFlags(port, 1);
    }

    @Override
    public PortProbe getHandler() {
        return this;
    }

    @Override
    public String readSerial(UsbPort port) {
        return "n/a";
    }
}
