/*
 * Base factory for barcode devices that supports no connection kind by default. create and
 * createHidScanner throw CreatingException, so a subclass overrides only the kinds its hardware
 * offers. createChecker returns null.
 */
package ru.torteza.hdw.dev.barcode;

import org.slf4j.Logger;

import ru.torteza.hardware.lookup.DeviceChecker;
import ru.torteza.hdw.CreatingException;
import ru.torteza.io.serial.SerialPort;

public abstract class AbstractBarcodeDeviceFactory implements BarcodeDeviceFactory {

    @Override
    public BarcodeDeviceHost create(SerialPort port, int number, BarcodeOptions options, BarcodeConverter converter, Logger log) throws CreatingException {
        throw new CreatingException("Serial port is not supported");
    }

    @Override
    public BarcodeDeviceHost createHidScanner(String device, int number, BarcodeOptions options, BarcodeConverter converter, Logger log) throws CreatingException {
        throw new CreatingException("Hid is not supported");
    }

    @Override
    public DeviceChecker createChecker(SerialPort port) {
        return null;
    }
}
