/*
 * Base KKM factory whose two create methods refuse by throwing CreatingException and whose
 * createChecker returns null. A subclass overrides only the transport it supports and the checker
 * it provides.
 */
package ru.torteza.hdw.dev.printer.kkm;

import org.slf4j.Logger;

import ru.torteza.hardware.lookup.DeviceChecker;
import ru.torteza.hdw.CreatingException;
import ru.torteza.io.serial.SerialPort;

public abstract class AbstractKkmFactory implements KkmFactory {


    @Override
    public AbstractKkmPrinter create(SerialPort port, KkmPrtOptions options, Integer printerType, Logger log) throws CreatingException {
        throw new CreatingException("Serial port communication not support");
    }

    @Override
    public AbstractKkmPrinter create(String host, Integer port, KkmPrtOptions options, Integer printerType, Logger log) throws CreatingException {
        throw new CreatingException("Ip communication not support");
    }

    @Override
    public DeviceChecker createChecker(SerialPort port) {
        return null;
    }
}
