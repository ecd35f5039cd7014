/*
 * DeviceFactory with two ways to create a dispenser: from a ready Serializator, or from a storage
 * path. AbstractCashDispenserDeviceFactory builds the path form on top of the Serializator form.
 */
package ru.torteza.hdw.dev.cashdisp;

import org.slf4j.Logger;

import ru.torteza.hardware.lookup.DeviceFactory;
import ru.torteza.hdw.CreatingException;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.storage.io.Serializator;

public interface CashDispenserDeviceFactory extends DeviceFactory {
    CashDispenserDevice create(
        SerialPort serialPort, Serializator serializator, Logger logger
    ) throws CreatingException;
    CashDispenserDevice create(
            SerialPort serialPort, String path, Logger logger
    ) throws CreatingException;

}
