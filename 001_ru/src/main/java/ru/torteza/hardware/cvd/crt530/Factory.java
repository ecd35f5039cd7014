/*
 * Describes the dispenser to the device lookup framework through fixed constants: a description, a
 * descriptor and default options, plus a search probe built by Crt530Searchable. Crt530Driver
 * reads DESCRIPTOR from this class, so a change here also changes what the driver reports.
 */
package ru.torteza.hardware.cvd.crt530;

import org.slf4j.Logger;

import ru.torteza.hardware.lookup.DeviceChecker;
import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.Probe;
import ru.torteza.hdw.dev.cvd.AbstractCardDispenserFactory;
import ru.torteza.hdw.dev.cvd.CvdDescriptor;
import ru.torteza.hdw.dev.cvd.CvdOptions;
import ru.torteza.hdw.dev.cvd.DispenserHandle;
import ru.torteza.io.serial.SerialPort;

public class Factory implements AbstractCardDispenserFactory {

	public static final DeviceDescription DESCRIPTION = new DeviceDescription("cvd", "crt530", "Creator 530");
	/**
	 * Shared with Crt530Driver.getDescriptor, so the factory and the driver return the same
	 * descriptor instance.
	 */
	public static final CvdDescriptor DESCRIPTOR = new CvdDescriptor(1);
	public static final CvdOptions DEFAULT = new CvdOptions(120, 30, 30, false, false);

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

	@Override
	public DispenserHandle create(SerialPort port, CvdOptions options, Logger logger) {
		return null;
	}

	@Override
	public CvdDescriptor getDescriptor() {
		return DESCRIPTOR;
	}

	@Override
	public CvdOptions getDefaultOptions() {
		return DEFAULT;
	}
	


}
