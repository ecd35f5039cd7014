/*
 * Deferred USB result: PortSearch applies it to append the device to SearchResult's USB device
 * list.
 */
package ru.torteza.hardware.search;

public class UsbResultAction implements ResultAction {

	private UsbConnectedDevice device;
	
	public UsbResultAction(UsbConnectedDevice device) {
		if (device == null) {
			throw new NullPointerException("Connected device is not set");
		}
		this.device = device;
	}

	@Override
	public void apply(SearchResult results) {
		results.getUsbDevices().add(device);
	}

}
