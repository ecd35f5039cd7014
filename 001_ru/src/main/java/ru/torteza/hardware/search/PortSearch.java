/*
 * Runs one search task per port on a fixed thread pool and merges their results. search()
 * classifies each port name through PortScanner and submits a SerialSearchTask or UsbSearchTask.
 * It then waits on the futures in submission order and lets each non-null ResultAction add its
 * device to one SearchResult. The same executor serves every call until shutdown().
 */
package ru.torteza.hardware.search;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.io.PortScanner;
import ru.torteza.io.PortType;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.usb.UsbPort;

public class PortSearch {

	private final ExecutorService executor;
	private final int attemptCount;
	private final boolean readIdentity;

	private final List<SearchTask> tasks = new LinkedList<SearchTask>();

	protected Logger log = LoggerFactory.getLogger(PortSearch.class);

	public PortSearch(int numThreads, int numAttempts, boolean readIdentity) {
		// Only the pool size is range-checked; numAttempts of 0 or less makes every task return
		// null without probing.
		if (numThreads < 1 || numThreads > 30) {
			throw new IllegalArgumentException("Thread count must be in range 1..30");
		}
		executor = Executors.newFixedThreadPool(numThreads);
		attemptCount = numAttempts;
		this.readIdentity = readIdentity;
	}

	public void shutdown() {
		executor.shutdown();
	}

	public SearchResult search(String[] ports, Collection<DeviceDescription> devices, List<ConnectedDevice> connectedDevices, SearchFilter filter, SearchCallback listener) {
		if (ports == null) {
			throw new NullPointerException("Ports");
		}
		if (devices == null) {
			throw new NullPointerException("DeviceDescriptions");
		}
		if (filter == null) {
			throw new NullPointerException("Filter ");
		}

		long start = System.currentTimeMillis();
		List<Future<ResultAction>> fs = new LinkedList<Future<ResultAction>>();

		// The task list is cleared and refilled under its own lock, and each task is submitted
		// while the lock is held; the futures are awaited after the lock is released.
		synchronized (tasks) {
			tasks.clear();
			for (String portName : ports) {
				SearchTask task;
				PortType type = PortScanner.suggestType(portName);
				if (type == PortType.SerialPort) {
					// Only the first connected device whose port name matches is passed on, as a
					// hint the serial task re-checks first.
					task = new SerialSearchTask(new SerialPort(portName), devices, findByPortName(portName, connectedDevices), filter, listener, attemptCount, readIdentity);
				} else if (type == PortType.UsbPort) {
					task = new UsbSearchTask(new UsbPort(portName), devices, filter, listener, attemptCount, readIdentity);
				} else {
					// Ports of any other suggested type get no task and add nothing to the result.
					continue;
				}

				tasks.add(task);
				fs.add(executor.submit(task));
			}
		}
		SearchResult result = new SearchResult();
		try {
			// Results merge in submission order; an exception from any future ends this loop, so
			// devices from later futures are left out of this result while those tasks keep
			// running in the pool.
			for (Future<ResultAction> f : fs) {
				ResultAction action = f.get();
				if (action != null) {
					action.apply(result);
				}
			}
		} catch (InterruptedException e) {
			// The interrupt flag is restored and the partial result is still returned.
			Thread.currentThread().interrupt();
		} catch (ExecutionException e) {
			log.error("Error on execute", e);
		} catch (Throwable e) {
			log.error("Unknown error", e);
		}
		// Elapsed wall-clock milliseconds from entry to the end of merging, e.g. 1200 for a search
		// of 1.2 seconds.
		result.setTimeout(System.currentTimeMillis() - start);
		return result;
	}

	private ConnectedDevice findByPortName(String name, List<ConnectedDevice> list) {
		if (list == null) {
			return null;
		}
		for (ConnectedDevice d : list) {
			// Port names are compared exactly, case included.
			if (d.getPort().getName().equals(name)) {
				return d;
			}
		}
		return null;
	}

}
