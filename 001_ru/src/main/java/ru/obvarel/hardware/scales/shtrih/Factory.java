/*
 * Factory found by ServiceLoader that turns properties into a ShtrihDriver on the serial port
 * named by the 'port' property. Its DESCRIPTION gives the type key under which ScalesDriverLoader
 * finds it, and it is also the type the driver reports.
 */
package ru.obvarel.hardware.scales.shtrih;

import java.util.Properties;

import ru.obvarel.hardware.scales.ImplementationFactory;
import ru.obvarel.hardware.scales.ScalesCreatingException;
import ru.obvarel.hardware.scales.WeighingDevice;
import ru.torteza.hardware.lookup.DeviceChecker;
import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.Probe;
import ru.torteza.io.PortFactory;
import ru.torteza.io.WrongPortFormatException;
import ru.torteza.io.serial.SerialPort;

public class Factory implements ImplementationFactory {
    public static final DeviceDescription DESCRIPTION = new DeviceDescription("scl", "shtrih", "Shtrih Slim");

    @Override
    public DeviceDescription getDeviceDescription() {
        return DESCRIPTION;
    }

    @Override
    public Probe createSearchable() {
        // No search probe or port checker is offered; both methods return null.
        return null;
    }

    @Override
    public DeviceChecker createChecker(SerialPort port) {
        return null;
    }

    @Override
    public WeighingDevice create(Properties properties) throws ScalesCreatingException {
        try {
            return new ShtrihDriver(PortFactory.createSerialPort(properties.getProperty("port")));
        } catch (WrongPortFormatException ex) {
            // A malformed port string comes out as a ScalesCreatingException.
            throw new ScalesCreatingException(ex);
        }
    }
}
