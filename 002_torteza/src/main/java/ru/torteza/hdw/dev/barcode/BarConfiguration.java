/*
 * Settings for a serial barcode scanner: the base enable flag, driver type and port, plus scanner
 * options. toString prints them all for logging.
 */
package ru.torteza.hdw.dev.barcode;

import ru.torteza.hdw.base.SerialDevConfiguration;
import ru.torteza.io.serial.SerialPort;

public class BarConfiguration extends SerialDevConfiguration {
	private final BarOptions options;

	public BarConfiguration(boolean enable, String type, SerialPort port, BarOptions options) {
		super(enable, type, port);
		this.options = options;
	}

	public BarOptions getOptions() {
		return options;
	}

	@Override
	public String toString() {
		return "BarcodeConfiguration{type=" + getType() + ",port=" + 
				getPort() + "options=" + options + '}';
	}
}
