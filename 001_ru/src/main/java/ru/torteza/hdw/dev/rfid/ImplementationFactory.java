/*
 * Base for RFID device factories found through ServiceLoader. Subclasses build a device from one
 * config entry; createChecker returns null, so no serial-port checker is offered.
 */
package ru.torteza.hdw.dev.rfid;

import ru.torteza.hardware.lookup.DeviceChecker;
import ru.torteza.hardware.lookup.DeviceFactory;
import ru.torteza.hdw.CreatingException;
import ru.torteza.io.serial.SerialPort;

public abstract class ImplementationFactory implements DeviceFactory {

    @Override
    public DeviceChecker createChecker(SerialPort serialPort) {
        return null;
    }

    public abstract RfidDevice create(RfidConfiguration config) throws CreatingException;
}
