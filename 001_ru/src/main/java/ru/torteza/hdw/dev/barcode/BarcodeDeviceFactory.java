/*
 * DeviceFactory for barcode readers, with one method for a serial port and one for a HID device
 * path. Both take the reader's options, a converter that may be null, and a logger. They throw
 * CreatingException when the device cannot be built.
 */
package ru.torteza.hdw.dev.barcode;

import org.slf4j.Logger;

import ru.torteza.hardware.lookup.DeviceFactory;
import ru.torteza.hdw.CreatingException;
import ru.torteza.io.serial.SerialPort;

public interface BarcodeDeviceFactory extends DeviceFactory {
    BarcodeDescriptor getDescriptor();

    BarcodeDeviceHost create(SerialPort port, int number, final BarcodeOptions options, final BarcodeConverter converter, final Logger log) throws CreatingException;

    BarcodeDeviceHost createHidScanner(String device, int number, final BarcodeOptions options, final BarcodeConverter converter, final Logger log) throws CreatingException;
}
