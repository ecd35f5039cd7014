/*
 * Per-port search events: one start, each probe step, then exactly one found event per task, with
 * null when nothing matched.
 */
package ru.torteza.hardware.search;

import ru.torteza.hardware.lookup.DeviceDescription;

public interface SearchCallback {

	void onPortStart(String portName);

	void onProbeStep(String portName, DeviceDescription prober, String step);

	void onDeviceFound(String portName, ConnectedDevice device);

	void onUsbDeviceFound(String portName, UsbConnectedDevice device);

}
