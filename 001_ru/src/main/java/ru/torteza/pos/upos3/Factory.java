/*
 * Creates the card terminal driver from a config directory and properties. create rejects null
 * properties, prepares a "upos3" subdirectory of the config directory as storage, and builds a
 * Upos3Terminal from it and the converted POS properties. The device description is a shared
 * constant, and the descriptor is built with false.
 */
package ru.torteza.pos.upos3;

import java.io.File;
import java.util.Properties;

import ru.torteza.hardware.lookup.DeviceChecker;
import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.lookup.DeviceFactory;
import ru.torteza.hardware.search.Probe;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.pos.BusinessDayConfig;
import ru.torteza.pos.PosCreatingException;
import ru.torteza.pos.PosDescriptor;
import ru.torteza.pos.PosHandle;
import ru.torteza.pos.impl.AbstractImplementationFactory;

public class Factory extends AbstractImplementationFactory implements DeviceFactory {
	
	//
	// Constants
	//
	
	public static final DeviceDescription DESCRIPTION = new DeviceDescription("bcm", "upos3", "Sberbank UPos v3");
	
	//
	// End: Constants
	//

	
	@Override
	public PosHandle create(File configDir, Properties props, BusinessDayConfig businessDayConfig) throws PosCreatingException {
		// Only props is checked here; configDir goes straight into the File constructor below.
		if (props == null) {
			throw new IllegalArgumentException("Properties is null");
		}
		File devDir = new File(configDir, "upos3");
		// Storage is prepared before the terminal is built, so the driver gets the directory
		// already set up.
		prepareStorage(devDir);
		return new Upos3Terminal(devDir, getPosProperties(props));
	}

	@Override
	public PosDescriptor getDescriptor() {
		return new PosDescriptor(false);
	}

	@Override
	public Probe createSearchable() {
		return null;
	}

	@Override
	public DeviceChecker createChecker(SerialPort port) {
		return null;
	}

	@Override
	public DeviceDescription getDeviceDescription() {
		return DESCRIPTION;
	}
	
} // -- class Factory
