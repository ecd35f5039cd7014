/*
 * Registers the advanced emulator with device lookup. create reads two boolean driver properties
 * and builds an AdvancedEmulator, and the emulator uses the static DESCRIPTION as its device type.
 * Serial probing and checking return null, so this device is only ever created from configuration.
 */
package ru.torteza.pos.emulator.advanced;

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

public class Factory extends AbstractImplementationFactory implements DeviceFactory
{
    /**
     * AdvancedEmulator passes DESCRIPTION.getType() to its base constructor, so changing this type
     * also changes the device id the emulator reports.
     */
    public static final DeviceDescription DESCRIPTION = new DeviceDescription("bcm", "emulator@advanced", "Acme POS-emulator with event support");

    @Override
    public PosHandle create(final File posDir, final Properties driverProperties, final BusinessDayConfig businessDayConfig) throws PosCreatingException
    {
        // A missing property defaults to "true". Boolean.parseBoolean gives true only for "true"
        // in any letter case, so a value like "yes" or "1" turns the feature off.
        final boolean pinRequired = Boolean.parseBoolean(driverProperties.getProperty("pin-require", "true"));
        final boolean bioEnabled = Boolean.parseBoolean(driverProperties.getProperty("bio", "true"));
        return new AdvancedEmulator(getPosProperties(driverProperties), pinRequired, bioEnabled);
    }

    @Override
    public PosDescriptor getDescriptor()
    {
        return new PosDescriptor(false);
    }

    @Override
    public DeviceDescription getDeviceDescription()
    {
        return DESCRIPTION;
    }

    @Override
    public Probe createSearchable()
    {
        return null;
    }

    @Override
    public DeviceChecker createChecker(final SerialPort serialPort)
    {
        return null;
    }

    @Override
    public String toString()
    {
        return "Factory{}";
    }
}
