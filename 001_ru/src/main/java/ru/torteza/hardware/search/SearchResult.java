/*
 * Collects serial and USB devices found by one PortSearch call plus its elapsed milliseconds; the
 * lists are returned live, so result actions add to them directly.
 */
package ru.torteza.hardware.search;

import java.util.LinkedList;
import java.util.List;

public class SearchResult {

	private final List<ConnectedDevice> devices = new LinkedList<ConnectedDevice>();
	private final List<UsbConnectedDevice> usbDevices = new LinkedList<UsbConnectedDevice>();
	private long timeout;

	public List<ConnectedDevice> getDevices() { return devices; }

	public List<UsbConnectedDevice> getUsbDevices() { return usbDevices; }

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	@Override
	public String toString() {
		return "SearchResult{devices=" + devices + ", usbDevices=" + usbDevices + ", timeout=" + timeout + '}';
	}

}
