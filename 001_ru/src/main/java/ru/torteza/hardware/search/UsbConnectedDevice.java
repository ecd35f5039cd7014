/*
 * Holds a USB port, the description found on it and an identity string, all in final fields;
 * UsbResultAction puts it in SearchResult's USB list.
 */
package ru.torteza.hardware.search;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.io.usb.UsbPort;

public class UsbConnectedDevice {

	private final UsbPort port;
	private final DeviceDescription device;
	private final String identity;

	public UsbConnectedDevice(UsbPort port, DeviceDescription device, String identity) {
		this.port = port;
		this.device = device;
		this.identity = identity;
	}

	public DeviceDescription getDevice() { return device; }

	public UsbPort getPort() { return port; }

	@Override
	public String toString() {
		return "UsbConnectedDevice{" + "port=" + port + ", description=" + device + ", identity=" + identity + '}';
	}

}
