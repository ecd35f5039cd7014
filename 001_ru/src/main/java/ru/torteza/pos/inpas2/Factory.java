/*
 * Builds an InpasDriver from device properties and picks the transport by whether a serial port is
 * configured. A non-blank "port" property opens a serial port at 115200 baud. Otherwise the URI
 * from getUri gives a TCP host and port. The factory advertises the "bcm"/"inpas2" description and
 * returns null for both the search probe and the port checker.
 */
package ru.torteza.pos.inpas2;

import java.io.File;
import java.net.URI;
import java.util.Properties;

import ru.torteza.hardware.lookup.DeviceChecker;
import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.lookup.DeviceFactory;
import ru.torteza.hardware.search.Probe;
import ru.torteza.io.PortFactory;
import ru.torteza.io.WrongPortFormatException;
import ru.torteza.io.serial.SerialParams;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io2.SerialPortChannel;
import ru.torteza.io2.TcpChannel;
import ru.torteza.pos.BusinessDayConfig;
import ru.torteza.pos.PosCreatingException;
import ru.torteza.pos.PosDescriptor;
import ru.torteza.pos.PosHandle;
import ru.torteza.pos.impl.AbstractImplementationFactory;

public class Factory extends AbstractImplementationFactory implements DeviceFactory {
    static final DeviceDescription DESCRIPTION = new DeviceDescription("bcm", "inpas2", "Inpas");

    @Override
    public DeviceDescription getDeviceDescription() {
        return DESCRIPTION;
    }

    @Override
    public PosHandle create(File deviceDir, Properties properties, BusinessDayConfig businessDayConfig) throws PosCreatingException {
        // Null properties is reported as IllegalArgumentException, not as PosCreatingException.
        if (properties == null) {
            throw new IllegalArgumentException("Properties is null");
        }

        String portAddress = properties.getProperty("port");
        if (portAddress != null && !portAddress.isBlank()) {
            try {
                // The address is trimmed first, and a malformed address surfaces to the caller as
                // PosCreatingException.
                SerialPort port = PortFactory.createSerialPort(portAddress.trim(), new SerialParams(115200));
                return new InpasDriver(new SerialPortChannel(port), getPosProperties(properties));
            } catch (WrongPortFormatException e) {
                throw new PosCreatingException(e);
            }
        } else {
            URI uri = getUri(properties);
            // A URI with no explicit port gives -1 from getPort(), so the connection falls back to
            // port 27015.
            return new InpasDriver(new TcpChannel(uri.getHost(), uri.getPort() >= 0 ? uri.getPort() : 27015), getPosProperties(properties));
        }
    }

    @Override
    public PosDescriptor getDescriptor() {
        return new PosDescriptor(true);
    }

    @Override
    public Probe createSearchable() {
        // Returns null, so this device offers no probe for searching.
        return null;
    }

    @Override
    public DeviceChecker createChecker(SerialPort sp) {
        // Returns null here too, so serial ports are not checked for this device.
        return null;
    }
}
