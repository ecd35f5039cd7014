/*
 * Builds reader drivers from configuration. It opens the configured serial port at 57600 baud, 8
 * data bits, one stop bit and no parity, and passes it to ReaderDriver with the configured number,
 * RF power and a SimpleConverter. createSearchable returns an RruSearcher that probes with the
 * same line settings.
 */
package ru.torteza.hardware.rfid.rru9816;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.Probe;
import ru.torteza.hdw.CreatingException;
import ru.torteza.hdw.dev.rfid.ImplementationFactory;
import ru.torteza.hdw.dev.rfid.RfidConfiguration;
import ru.torteza.hdw.dev.rfid.RfidDevice;
import ru.torteza.hdw.dev.rfid.converter.SimpleConverter;
import ru.torteza.io.PortFactory;
import ru.torteza.io.WrongPortFormatException;
import ru.torteza.io.serial.DataBits;
import ru.torteza.io.serial.Parity;
import ru.torteza.io.serial.SerialParams;
import ru.torteza.io.serial.StopBits;

public class Factory extends ImplementationFactory {
    public static final DeviceDescription DESCRIPTION = new DeviceDescription("pxm", "rru9816", "RRU9816", "RRU9816 UHF Reader");

    @Override
    public DeviceDescription getDeviceDescription() {
        return DESCRIPTION;
    }

    @Override
    public Probe createSearchable() {
        return new RruSearcher();
    }

    @Override
    public RfidDevice create(RfidConfiguration configuration) throws CreatingException {
        try {
            // 15 is passed as the default to getPowerDefault. ReaderDriver rejects values outside
            // 0..30 with IllegalArgumentException, which the catch below does not convert.
            int power = configuration.getPowerDefault(15);

            return new ReaderDriver(
                    PortFactory.createSerialPort(
                            configuration.getPort(),
                            new SerialParams(57600, DataBits.Eight, StopBits.One, Parity.None)
                    ),
                    configuration.getNumber(),
                    power,
                    new SimpleConverter()
            );
        } catch (WrongPortFormatException e) {
            // Only a malformed port description becomes CreatingException.
            throw new CreatingException(e);
        }
    }
}
