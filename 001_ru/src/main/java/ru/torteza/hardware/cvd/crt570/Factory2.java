/*
 * Builds a CardDispenser2 from a dispenser configuration. It opens the configured port name as a
 * serial port at 9600 baud with eight data bits, two stop bits and no parity, the same settings
 * CrtSearcher tries first. It repeats the description, descriptor and default options of Factory
 * and likewise hands out CrtSearcher for probing.
 */
package ru.torteza.hardware.cvd.crt570;

import ru.torteza.hardware.lookup.DeviceChecker;
import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.Probe;
import ru.torteza.hdw.CreatingException;
import ru.torteza.hdw.dev.cvd.AbstractImplementationFactory;
import ru.torteza.hdw.dev.cvd.CvdDescriptor;
import ru.torteza.hdw.dev.cvd.CvdOptions;
import ru.torteza.hdw.dev.cvd.DispenserConfiguration;
import ru.torteza.hdw.dev.cvd.DispenserHandle;
import ru.torteza.io.PortFactory;
import ru.torteza.io.WrongPortFormatException;
import ru.torteza.io.serial.DataBits;
import ru.torteza.io.serial.Parity;
import ru.torteza.io.serial.SerialParams;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.serial.StopBits;

public class Factory2 extends AbstractImplementationFactory {
    public static final DeviceDescription DESCRIPTION = new DeviceDescription("cvd", "crt570", "Creator 570");
    public static final CvdDescriptor DESCRIPTOR = new CvdDescriptor(5);
    public static final CvdOptions DEFAULT = new CvdOptions(120, 30, 30, false, false);

    @Override public DispenserHandle create(DispenserConfiguration configuration) throws CreatingException {
        try {
            return new CardDispenser2(PortFactory.createSerialPort(configuration.getPort(), new SerialParams(9600,DataBits.Eight,StopBits.Two,Parity.None)), configuration);
        } catch (WrongPortFormatException ex) {
            throw new CreatingException(ex);
        }
    }

    @Override public DeviceDescription getDeviceDescription() {
        return DESCRIPTION;
    }

    @Override public Probe createSearchable() {
        return new CrtSearcher();
    }

    @Override public DeviceChecker createChecker(SerialPort port) {
        return null;
    }

}
