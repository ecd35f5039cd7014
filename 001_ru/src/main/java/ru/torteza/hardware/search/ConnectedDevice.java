/*
 * Pairs a serial port with the device description found on it and an optional identity string, all
 * in final fields; PortSearcher builds it and DeviceResultAction adds it to a SearchResult.
 */
package ru.torteza.hardware.search;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.io.serial.SerialPort;

public class ConnectedDevice {

	private final SerialPort port;
	private final DeviceDescription device;
	private final String identity;

	/**
	 * Identity stays null here, which toString prints as identity=null.
	 */
	public ConnectedDevice(SerialPort port, DeviceDescription device) {
		this(port, device, null);
	}

	public ConnectedDevice(SerialPort port, DeviceDescription device, String identity) {
		this.port = port;
		this.device = device;
		this.identity = identity;
	}

	public DeviceDescription getDevice() { return device; }

	public SerialPort getPort() { return port; }

	@Override
	public String toString() {
		return "ConnectedDevice{" + "port=" + port + ", description="
				+ device + ", identity=" + identity + '}';
	}
	
}
