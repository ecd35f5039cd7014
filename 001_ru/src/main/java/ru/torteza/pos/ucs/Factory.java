/*
 * Builds the UCS terminal handle: it checks the properties, prepares a "ucs" subdirectory of the
 * data directory, and passes the parsed POS properties plus a serial port to UcsTerminal. The
 * serial port comes from the properties, with 9600 as the second argument. The device is described
 * as "bcm", "ucs", "UCS", and no search probe or checker is offered.
 */
package ru.torteza.pos.ucs;

import java.io.File;
import java.util.Properties;

import ru.torteza.hardware.lookup.DeviceChecker;
import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.lookup.DeviceFactory;
import ru.torteza.hardware.search.Probe;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.pos.BusinessDayConfig;
import ru.torteza.pos.PosCreatingException;
import ru.torteza.pos.PosDescriptor;
import ru.torteza.pos.PosHandle;
import ru.torteza.pos.impl.AbstractImplementationFactory;

public class Factory extends AbstractImplementationFactory implements DeviceFactory {
    static final DeviceDescription DESCRIPTION = new DeviceDescription("bcm", "ucs", "UCS");

    @Override
    public PosHandle create(File dataDir, Properties properties, BusinessDayConfig businessDayConfig) throws PosCreatingException {
        // Only properties is checked; a null dataDir makes new File(null, "ucs") a relative "ucs"
        // path.
        if (properties == null) {
            throw new IllegalArgumentException("Properties is null");
        }

        File posDataDir = new File(dataDir, "ucs");
        prepareStorage(posDataDir);
        return new UcsTerminal(posDataDir, getPosProperties(properties), getSerialPort(properties, 9600));
    }

    @Override
    public PosDescriptor getDescriptor() {
        return new PosDescriptor(true);
    }

    @Override
    public DeviceDescription getDeviceDescription() {
        return DESCRIPTION;
    }

    @Override
    public Probe createSearchable() {
        // Returns null here and in createChecker, so this factory supplies neither a Probe nor a
        // DeviceChecker.
        return null;
    }

    @Override
    public DeviceChecker createChecker(SerialPort openedPort) {
        return null;
    }
}
