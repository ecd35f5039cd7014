/*
 * Base for device factories without a checker: createChecker returns null for any port.
 */
package ru.torteza.hardware.lookup;

import ru.torteza.io.serial.SerialPort;

public abstract class AbstractDeviceFactory implements DeviceFactory {

    @Override
    public DeviceChecker createChecker(SerialPort port) {
        return null;
    }
}
