/*
 * Registers the sens-edition type "cio20s", handing out a prober and a checker built with the sens
 * flag true. It implements the DeviceFactory interface directly and keeps its description private.
 */
package ru.torteza.locker2.cio20.api;

import ru.torteza.hardware.lookup.DeviceChecker;
import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.lookup.DeviceFactory;
import ru.torteza.hardware.search.Probe;
import ru.torteza.io.serial.SerialPort;

/**
 * Device creator.
 */
public class DeviceFactorySens implements DeviceFactory {

    public static final String TYPE = "cio20s";
    private static final DeviceDescription DESC = new DeviceDescription("rly", TYPE, "CIO-20 Relay (Sens edition)");

    @Override
    public DeviceDescription getDeviceDescription() {
        return DESC;
    }

    @Override
    public Probe createSearchable() {
        return new Cio20Searchable(true);
    }

    @Override
    public DeviceChecker createChecker(SerialPort port) {
        return new Cio20Checker(port, true);
    }
}
