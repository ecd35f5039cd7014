/*
 * Builds Z2 RFID reader drivers from an RfidConfiguration. It picks a card-number converter by
 * name and opens the configured serial port at 9600 baud, 8 data bits, one stop bit and no parity.
 * It then hands both to ReaderDriver along with the configured reader number. Every creation
 * problem reaches the caller as CreatingException.
 */
package ru.torteza.hardware.rfid.z2;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.Probe;
import ru.torteza.hdw.CreatingException;
import ru.torteza.hdw.dev.rfid.ImplementationFactory;
import ru.torteza.hdw.dev.rfid.RfidConfiguration;
import ru.torteza.hdw.dev.rfid.RfidDevice;
import ru.torteza.hdw.dev.rfid.converter.Converter;
import ru.torteza.hdw.dev.rfid.converter.EmMarineConverter;
import ru.torteza.hdw.dev.rfid.converter.PairConverter;
import ru.torteza.io.PortFactory;
import ru.torteza.io.WrongPortFormatException;
import ru.torteza.io.serial.DataBits;
import ru.torteza.io.serial.Parity;
import ru.torteza.io.serial.SerialParams;
import ru.torteza.io.serial.StopBits;

public class Factory extends ImplementationFactory {
    /**
     * Shared with ReaderDriver, which takes its type for the device id and for the worker thread's
     * name.
     */
    public static final DeviceDescription DESCRIPTION =
            new DeviceDescription("pxm", "z2",
                    "IronLogic Z-2",
                    "IronLogic Z2 Reader");

    @Override
    public DeviceDescription getDeviceDescription() {
        return DESCRIPTION;
    }

    @Override
    public Probe createSearchable() {
        // Returns null, so this factory offers no search probe.
        return null;
    }

    @Override
    public RfidDevice create(RfidConfiguration configuration)
            throws CreatingException {
        Object inputStream = null;
        Converter converter;
        // A null or blank name selects EmMarineConverter. Only the exact, case-sensitive string
        // "decimal" selects PairConverter, and any other value fails before a port is created.
        if (configuration.getConverter() == null
                || configuration.getConverter().isBlank()) {
            converter = new EmMarineConverter();
        } else if ("decimal".equals(configuration.getConverter())) {
            converter = new PairConverter();
        } else {
            throw new CreatingException("Wrong converter type: "
                    + configuration.getConverter());
        }
        try {
            return new ReaderDriver(PortFactory.createSerialPort(configuration.
                    getPort(),
                    new SerialParams(9600, DataBits.Eight, StopBits.One,
                                            Parity.None)),
                    configuration.getNumber(),
                    converter);
        } catch (WrongPortFormatException e) {
            // A malformed port string from the configuration is rethrown wrapped in
            // CreatingException.
            throw new CreatingException(e);
        }
    }
}
