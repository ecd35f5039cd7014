/*
 * Registers the emulator device type. It supplies the static description and builds a new
 * EmulatorDriver on every create call, ignoring the configuration.
 */
package ru.torteza.hardware.rfid.emulator;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.Probe;
import ru.torteza.hdw.CreatingException;
import ru.torteza.hdw.dev.rfid.ImplementationFactory;
import ru.torteza.hdw.dev.rfid.RfidConfiguration;
import ru.torteza.hdw.dev.rfid.RfidDevice;

public class Factory extends ImplementationFactory {
    public static final DeviceDescription DESCRIPTION = new DeviceDescription("pxm", "emulator", "Emulator", "Acme CardReader Emualator");
    @Override
    public DeviceDescription getDeviceDescription() {
        return DESCRIPTION;
    }

    /**
     * No search probe is offered for this device type.
     */
    @Override
    public Probe createSearchable() {
        return null;
    }

    @Override
    public RfidDevice create(RfidConfiguration configuration) throws CreatingException {
        return new EmulatorDriver();
    }
}
