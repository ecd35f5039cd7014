/*
 * Runs up to a given number of PortSearcher passes on one serial port, passing the attempt index
 * as the parameter priority, and stops at the first device found. Only the first pass gets the
 * known device as a hint. Callback events are forwarded with the port name, and a match is wrapped
 * in a DeviceResultAction for PortSearch to merge.
 */
package ru.torteza.hardware.search;

import java.util.Collection;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.io.serial.SerialPort;

public class SerialSearchTask implements SearchTask {

	private final SerialPort port;
	private final Collection<DeviceDescription> lookups;
	private final ConnectedDevice knownDevice;
	private final SearchFilter filter;
	private final int attempts;
	private final boolean readIdentity;
	private final SearchCallback listener;

	private final Object lock = new Object();
	private boolean cancelled;
	private PortSearcher searcher;

	public SerialSearchTask(SerialPort port,
			Collection<DeviceDescription> lookups, ConnectedDevice knownDevice, SearchFilter filter, SearchCallback listener,
			int attempts, boolean readIdentity) {
		this.port = port;
		this.lookups = lookups;
		this.knownDevice = knownDevice;
		this.filter = filter;
		this.attempts = attempts;
		this.readIdentity = readIdentity;
		this.listener = listener;
	}

	public ResultAction runSearch() throws Exception {
		// The pool thread takes the port name, which it keeps after this task returns.
		Thread.currentThread().setName(port.getName());
		onPortStart();

		// E.g. with attempts 3, passes use priorities 0, 1 and 2, and the hint is passed only at
		// 0.
		for (int i = 0; i < attempts; i++) {
			// The lock guards the cancelled flag together with the current searcher reference.
			synchronized (lock) {
				if (cancelled) {
					onDeviceFound(null);
					return null;
				}
				searcher = new PortSearcher(port, lookups, (i == 0 ? knownDevice : null), filter, this, i, readIdentity);
			}
			ConnectedDevice dev = searcher.search();
			if (dev != null) {
				onDeviceFound(dev);
				return new DeviceResultAction(dev);
			}
		}
		// After all passes fail, listeners still get one found event with null.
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

	public void onDeviceFound(ConnectedDevice desc) {
		if (listener != null) {
			listener.onDeviceFound(port.getName(), desc);
		}
	}

	@Override
	public Object call() throws Exception {
		return runSearch();
	}


}
