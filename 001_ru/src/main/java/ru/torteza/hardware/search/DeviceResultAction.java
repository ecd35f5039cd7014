/*
 * Deferred serial result: a search task returns it and PortSearch applies it to append the device
 * to SearchResult's device list.
 */
package ru.torteza.hardware.search;

public class DeviceResultAction implements ResultAction {

	private ConnectedDevice device;
	
	public DeviceResultAction(ConnectedDevice device) {
		if (device == null) {
			throw new NullPointerException("Connected device is not set");
		}
		this.device = device;
	}

	@Override
	public void apply(SearchResult results) {
		results.getDevices().add(device);
	}

}
