/*
 * Creates barcode scanner drivers by reflection from a driver type name, and reports the features
 * a type supports. Any failure to find or build the class, including an exception thrown by the
 * driver's constructor, is wrapped in CreatingException.
 */
package ru.torteza.hdw.dev.barcode;

import org.apache.log4j.Logger;

import ru.torteza.hdw.BaseFactory;
import ru.torteza.hdw.CreatingException;
import ru.torteza.io.serial.SerialPort;

public class BarcodeFactory extends BaseFactory {

	private BarcodeFactory() {
	}

	/**
	 * Loads ru.torteza.hardware.bar.<lowercased type>.driver.Driver; "Foo" gives
	 * ...bar.foo.driver.Driver. The class needs a (String, SerialPort, BarOptions, Logger)
	 * constructor.
	 */
	public static BarcodeScannerDriver createDriver(String type, SerialPort port,
			Logger log) throws CreatingException {
		checkType(type);
		String pkg = "ru.torteza.hardware.bar." + type.toLowerCase() + ".driver.Driver";
		try {
			Class cl = Class.forName(pkg);
			// The driver always gets fresh default BarOptions, so its stop character is a line
			// feed.
			BarcodeScannerDriver cr = (BarcodeScannerDriver) cl.getConstructor(String.class,
					SerialPort.class, BarOptions.class, Logger.class).newInstance(type, port,
					new BarOptions(), log);
			return cr;
		} catch (ClassNotFoundException ex) {
			throw new CreatingException(ex);
		} catch (Throwable ex) {
			throw new CreatingException(ex);
		}
	}

	public static Descriptor createDescriptor(String type) throws CreatingException {
		// Features are looked up under the bar category with the lowercased type. Type must be
		// non-null, since it is lowercased with no check first.
		return new Descriptor(getFeaturesQuetly("bar", type.toLowerCase()));
	}
}
