package ru.torteza.hdw.dev.printer.kkm;

import org.slf4j.Logger;

import ru.torteza.hardware.lookup.DeviceFactory;
import ru.torteza.hdw.CreatingException;
import ru.torteza.io.serial.SerialPort;

/**
 * Builds KKM printers over a serial port or over a host and port. printerType is passed
 * alongside the options.
 */
public interface KkmFactory extends DeviceFactory {

    AbstractKkmPrinter create(SerialPort port, KkmPrtOptions options, Integer printerType, Logger log) throws CreatingException;

    AbstractKkmPrinter create(String host, Integer port, KkmPrtOptions options, Integer printerType, Logger log) throws CreatingException;

}
