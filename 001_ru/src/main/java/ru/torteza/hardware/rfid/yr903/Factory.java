/*
 * Plugs the YR903 reader into the device framework through one shared description and a
 * ReaderSearcher that probes ports. create opens the configured serial port at 115200 baud, 8 data
 * bits, 1 stop bit and no parity, then wraps it in a ReaderDriver with a SimpleConverter.
 */
package ru.torteza.hardware.rfid.yr903;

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

    /**
     * ReaderDriver takes its device type from this description, and ReaderSearcher returns it when
     * a probe succeeds.
     */
    public static final DeviceDescription DESCRIPTION =
        new DeviceDescription("pxm", "yr903", "YR903", "YR903 UHF Reader");

    @Override
    public DeviceDescription getDeviceDescription() {
        return DESCRIPTION;
    }

    @Override
    public Probe createSearchable() {
        return new ReaderSearcher();
    }

    @Override
    public RfidDevice create(RfidConfiguration cfg) throws CreatingException {
        try {
            return new ReaderDriver(
                    PortFactory.createSerialPort(cfg.getPort(), new SerialParams(115200, DataBits.Eight, StopBits.One, Parity.None)),
                    new SimpleConverter());
        } catch (WrongPortFormatException ex) {
            // A malformed port name in the configuration surfaces as a creation failure.
            throw new CreatingException(ex);
        }
    }
}
