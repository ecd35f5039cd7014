/*
 * Settings for a serial bill acceptor: the base enable flag, driver type and port, plus
 * bill-acceptor options. Unlike the coin acceptor configuration, the options are stored without a
 * null check.
 */
package ru.torteza.hdw.dev.cashacc;

import ru.torteza.hdw.base.SerialDevConfiguration;
import ru.torteza.io.serial.SerialPort;

public class BvrConfiguration extends SerialDevConfiguration {
	private final BvrOptions options;

	public BvrConfiguration(boolean enable, String type, SerialPort port, BvrOptions options) {
		super(enable, type, port);
		this.options = options;
	}

	public BvrOptions getOptions() {
		return options;
	}

	@Override
	public String toString() {
		return "BillAccConfiguration{type=" + getType() + ",port=" + getPort() +
				"options=" + options + '}';
	}
}
