/*
 * Device factory contract that builds a dispenser handle from a serial port, options and a logger,
 * and exposes its descriptor and default options.
 */
package ru.torteza.hdw.dev.cvd;

import org.slf4j.Logger;

import ru.torteza.hardware.lookup.DeviceFactory;
import ru.torteza.hdw.CreatingException;
import ru.torteza.io.serial.SerialPort;

public interface AbstractCardDispenserFactory extends DeviceFactory {
    DispenserHandle create(SerialPort port, CvdOptions options, Logger logger) throws CreatingException;
    CvdDescriptor getDescriptor();
    CvdOptions getDefaultOptions();
}
