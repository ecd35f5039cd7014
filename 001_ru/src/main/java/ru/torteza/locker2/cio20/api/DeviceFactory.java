/*
 * Registers the standard CIO-20 relay type "cio20" with hardware lookup. It supplies the shared
 * description plus a prober and a checker, both made with the sens flag false. It differs from
 * DeviceFactorySens in extending AbstractDeviceFactory.
 */
package ru.torteza.locker2.cio20.api;

import ru.torteza.hardware.lookup.AbstractDeviceFactory;
import ru.torteza.hardware.lookup.DeviceChecker;
import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.Probe;
import ru.torteza.io.serial.SerialPort;

/**
 * Device creator.
 */
public class DeviceFactory extends AbstractDeviceFactory {

    public static final String TYPE = "cio20";
    public static final DeviceDescription DESC = new DeviceDescription("rly", TYPE, "CIO-20 Relay");

    @Override
    public DeviceDescription getDeviceDescription() {
        return DESC;
    }

    @Override
    public Probe createSearchable() {
        return new Cio20Searchable(false);
    }

    @Override
    public DeviceChecker createChecker(SerialPort port) {
        return new Cio20Checker(port, false);
    }
}
