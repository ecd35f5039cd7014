/*
 * Runs up to a given number of PortSearcher2 passes on one USB port, passing the attempt index,
 * and stops at the first device found. Unlike the serial task it has no known-device hint and does
 * not rename its thread. Events go to the callback with the port name, found devices through
 * onUsbDeviceFound, and a match is wrapped in a UsbResultAction.
 */
package ru.torteza.hardware.search;

import java.util.Collection;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.io.usb.UsbPort;

public class UsbSearchTask implements SearchTask {

	private final UsbPort port;
	private final Collection<DeviceDescription> lookups;
	private final SearchFilter filter;
	private final int attempts;
	private final boolean readIdentity;
	private final SearchCallback listener;

	private final Object lock = new Object();
	private boolean cancelled;
	private PortSearcher2 searcher;

	public UsbSearchTask(UsbPort port,
			Collection<DeviceDescription> lookups, SearchFilter filter, SearchCallback listener,
			int attempts, boolean readIdentity) {
		this.port = port;
		this.lookups = lookups;
		this.filter = filter;
		this.listener = listener;
		this.attempts = attempts;
		this.readIdentity = readIdentity;
	}

	public ResultAction runSearch() throws Exception {
		onPortStart();

		// With attempts of 0 or less no search runs and the callback gets a single null found
		// event.
		for (int i = 0; i < attempts; i++) {
			synchronized (lock) {
				if (cancelled) {
					onDeviceFound(null);
					return null;
				}
				searcher = new PortSearcher2(port, lookups, filter, this, i, readIdentity);
			}
			UsbConnectedDevice dev = searcher.search();
			if (dev != null) {
				onDeviceFound(dev);
				return new UsbResultAction(dev);
			}
		}
		onDeviceFound(null);
		return null;
	}

	@Override
	public void onProgress(DeviceDescription desc, String str) {
		if (listener != null) {
			listener.onProbeStep(port.getName(), desc, str);
		}
	}

	public void onPortStart() {
		if (listener != null) {
			listener.onPortStart(port.getName());
		}
	}

	public void onDeviceFound(UsbConnectedDevice desc) {
		if (listener != null) {
			listener.onUsbDeviceFound(port.getName(), desc);
		}
	}

	@Override
	public Object call() throws Exception {
		return runSearch();
	}


}
