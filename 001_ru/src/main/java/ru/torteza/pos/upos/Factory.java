/*
 * Builds the first UPos driver variant. It rejects null properties, prepares an "upos" data
 * directory under home, reads the bio flag and wraps a script terminal in a bio-capable device. It
 * offers no device checker and no search probe, returning null for both.
 */
package ru.torteza.pos.upos;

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

    public static final DeviceDescription DESCRIPTION = new DeviceDescription("bcm", "upos", "Sberbank UPos");

    @Override
    public DeviceDescription getDeviceDescription() {
        return DESCRIPTION;
    }

    @Override
    public PosHandle create(File home, Properties deviceProperties, BusinessDayConfig businessDayConfig) throws PosCreatingException {
        if (deviceProperties == null) {
            throw new IllegalArgumentException("Properties is null");
        }

        File dataDir = new File(home, "upos");
        prepareStorage(dataDir);
        // The bio property defaults to false. Boolean.parseBoolean enables it only for the text
        // "true", ignoring case.
        boolean bioEnabled = Boolean.parseBoolean(deviceProperties.getProperty("bio", "false"));
        // The false second argument sets this variant apart from Factory2, which passes true.
        // businessDayConfig must be non-null, since its flag is read here.
        return new UposBioDevice(dataDir, bioEnabled, getPosProperties(deviceProperties), new UposScriptTerminal(dataDir, false, businessDayConfig.isEnabled()));
    }

    @Override
    public PosDescriptor getDescriptor() {
        return new PosDescriptor(false);
    }

    @Override
    public DeviceChecker createChecker(SerialPort port) {
        return null;
    }

    @Override
    public Probe createSearchable() {
        return null;
    }
}
