/*
 * Base for factories that build a CashDriver on a serial port. Two final create overloads form a
 * chain. The logical-path overload builds a durable serializator from storage paths named after
 * the device category. The serializator overload wraps the instance string in a DeviceKey. Both
 * end in the protected abstract create that concrete factories supply. Storage path failures
 * surface as CreatingException.
 */
package ru.torteza.hdw.dev.cpd;

import org.slf4j.Logger;

import ru.torteza.hardware.lookup.DeviceChecker;
import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.lookup.DeviceFactory;
import ru.torteza.hdw.CreatingException;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.storage.io.DurableSerializator;
import ru.torteza.storage.io.PathLockException;
import ru.torteza.storage.io.Serializator;
import ru.torteza.storage.io.StoragePaths;
import ru.torteza.storage.io.WrongPathException;

public abstract class CashProcessingDeviceFactory implements DeviceFactory {

    @Override
    public DeviceDescription getDeviceDescription() {
        return null;
    }

    @Override
    public DeviceChecker createChecker(SerialPort serialPort) {
        return null;
    }

    public final CashDriver create(SerialPort serialPort, String instance, String logicalPath,
            Logger logger)
            throws CreatingException {
        try {
            // Needs a non-null device description, because its category forms the storage name
            // pattern.
            String category = getDeviceDescription().getCategory();
            StoragePaths names = new StoragePaths(logicalPath, category + ".0{0}");
            Serializator serializator = new DurableSerializator(names);
            return create(serialPort, instance, serializator, logger);
        } catch (WrongPathException | PathLockException ex) {
            throw new CreatingException(ex);
        }
    }

    public final CashDriver create(SerialPort serialPort, String instance, Serializator serializator, Logger logger)
            throws CreatingException {
        return create(serialPort, serializator, logger, new DeviceKey(instance));
    }

    protected abstract CashDriver create(SerialPort serialPort, Serializator serializator, Logger logger, DeviceKey key)
            throws CreatingException;

    /**
     * Carries the instance string; getCurrency returns it unchanged, so the instance is exposed as
     * the currency.
     */
    protected static class DeviceKey {

        private final String key;

        public DeviceKey(String key) {
            this.key = key;
        }

        public String getCurrency() {
            return key;
        }

    }

}
