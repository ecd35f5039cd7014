/*
 * Base factory that turns the path-based create into the Serializator-based create that subclasses
 * implement. It does this by building a DurableSerializator over StoragePaths for the given path.
 */
package ru.torteza.hdw.dev.cashdisp;

import org.slf4j.Logger;

import ru.torteza.hardware.lookup.DeviceChecker;
import ru.torteza.hdw.CreatingException;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.storage.io.DurableSerializator;
import ru.torteza.storage.io.PathLockException;
import ru.torteza.storage.io.StoragePaths;
import ru.torteza.storage.io.WrongPathException;

public abstract class AbstractCashDispenserDeviceFactory implements CashDispenserDeviceFactory {
    @Override
    final public CashDispenserDevice create(SerialPort serialPort, String path,
            Logger logger) throws CreatingException {
        try {
            // Storage files are named from the description's category plus the ".0{0}" pattern.
            return create(
                serialPort,
                new DurableSerializator(new StoragePaths(path, getDeviceDescription().getCategory() + ".0{0}")),
                logger
            );
        } catch (WrongPathException | PathLockException e) {
            // Both storage errors are rethrown wrapped in CreatingException, the only checked
            // exception that create declares.
            throw new CreatingException(e);
        }
    }

    @Override
    public DeviceChecker createChecker(SerialPort serialPort) {
        // No checker is supplied here, so callers get null unless a subclass overrides this
        // method.
        return null;
    }
}
