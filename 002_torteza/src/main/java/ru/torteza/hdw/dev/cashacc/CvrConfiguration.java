/*
 * Settings for a serial coin acceptor: the base enable flag, driver type and port, plus coin
 * options, which are mandatory here.
 */
package ru.torteza.hdw.dev.cashacc;

import ru.torteza.hdw.base.SerialDevConfiguration;
import ru.torteza.io.serial.SerialPort;

public class CvrConfiguration extends SerialDevConfiguration {
	private final CvrOptions options;

	public CvrConfiguration(boolean enable, String type, SerialPort port, CvrOptions options) {
		super(enable, type, port);
		// Null options are rejected after the base constructor runs, so getOptions never returns
		// null.
		if (options == null)
			throw new NullPointerException("Options is null");
		this.options = options;
	}

	public CvrOptions getOptions() {
		return options;
	}

	@Override
	public String toString() {
		return "CoinAccConfiguration{type=" + getType() + ",port=" + getPort() +
				"options=" + options + '}';
	}
}
