/*
 * Builds the dispenser driver from a configuration. It opens the serial port named in the
 * configuration at 9600 baud, eight data bits, one stop bit and no parity, then wraps that port in
 * Crt530Driver together with the same configuration. A port string that the port factory rejects
 * is reported as CreatingException. The description, default options and search probe repeat those
 * of Factory.
 */
package ru.torteza.hardware.cvd.crt530;

import ru.torteza.hardware.lookup.DeviceChecker;
import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.Probe;
import ru.torteza.hdw.CreatingException;
import ru.torteza.hdw.dev.cvd.AbstractImplementationFactory;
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
	
	public static final DeviceDescription DESCRIPTION = new DeviceDescription("cvd", "crt530", "Creator 530");
	public static final CvdOptions DEFAULT = new CvdOptions(120, 30, 30, false, false);

	@Override
	public DispenserHandle create(DispenserConfiguration context) throws CreatingException{
		try {
			// The single stop bit here matches Crt530Searchable.getStopBits, so the settings used
			// to find a device and to drive it stay in line.
			return new Crt530Driver(PortFactory.createSerialPort(context.getPort(), 
					new SerialParams(9600, DataBits.Eight, StopBits.One, Parity.None)), 
					context);
		} catch (WrongPortFormatException ex) {
			// Wrapping keeps the port-format exception as the cause, and callers only need to
			// handle CreatingException.
			throw new CreatingException(ex);
		}
	}
	
	@Override
	public DeviceDescription getDeviceDescription() {
		return DESCRIPTION;
	}

	@Override
	public Probe createSearchable() {
		return new Crt530Searchable();
	}

	@Override
	public DeviceChecker createChecker(SerialPort port) {
		return null;
	}
	
}
