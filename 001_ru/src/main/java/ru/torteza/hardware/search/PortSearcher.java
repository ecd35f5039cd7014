package ru.torteza.hardware.search;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.lookup.DeviceRegistry;
import ru.torteza.io.serial.SerialParams;
import ru.torteza.io.serial.SerialPort;

/**
 * Probes one serial port against a set of device descriptions and returns the first match as a
 * ConnectedDevice, or null. It first re-checks a previously connected device if its description is
 * still searched. It then gathers the probes whose filter, registry entry and port check all pass,
 * sorts them by priority, and tries each with every serial parameter set its prober offers for
 * this searcher's priority. Progress goes to the listener, the filter is told of each find, and a
 * cancel flag is checked between steps.
 */
class PortSearcher {
	Logger log = LoggerFactory.getLogger("port-searcher");

	private SerialPort port;
	private Collection<DeviceDescription> devices;
	private ConnectedDevice previous;
	private SearchFilter filter;
	private ProgressListener listener;
	private int priority;
	private boolean checkIdentity;
	private boolean cancelled;

	public PortSearcher(SerialPort targetPort, Collection<DeviceDescription> deviceDescriptions, ConnectedDevice lastDevice,
			SearchFilter filter, ProgressListener progressListener,	int probePriority, boolean enableIdentity) {

		if (targetPort == null)
			throw new NullPointerException("SerialPort");
		if (deviceDescriptions == null)
			throw new NullPointerException("DeviceDescription");
		if (filter == null)
			throw new NullPointerException("SearchFilter");
		
		port = targetPort;
		devices = deviceDescriptions;
		previous = lastDevice;
		this.filter = filter;
		listener = progressListener;
		priority = probePriority;
		checkIdentity = enableIdentity;
	}

	public ConnectedDevice search() {

		try {
			long start = System.currentTimeMillis();
	
			// если есть устройство, то поистины ли оно таково?
			if (previous != null && devices.contains(previous.getDevice())) {
				Probe searcher = DeviceRegistry.findSearchable(previous.getDevice());
				if (searcher != null && searcher.getProber() != null) {
					try {
						logMessage("Search previous device on port: {}" + port.getName());
						notifyProbe(previous.getDevice(), previous.getPort().getParams());
						DeviceDescription another = searcher.getProber().probe(previous.getPort());
						if (another != null) {
							notifyProbe(another, previous.getPort().getParams());
						}
						logMessage("    >>>Found, " + previous.getPort() + "," + previous.getPort().getParams() + 
								(another != null ? ", ANOTHER TYPE: " + another : ""));
						DeviceDescription desc = (another != null ? another : previous.getDevice());
						this.filter.onFound(desc);
						// A confirmed hint returns at once with this searcher's port object and no
						// identity, skipping the full search.
						return new ConnectedDevice(port, desc);
					} catch (NotFoundException e) {
						// A failed hint falls through to the full search below.
						logMessage("    Not found");
					}
				}
			}
			checkCancelled();

			List<PrioritizedProbe> plist = new LinkedList<PrioritizedProbe>();
			// A description is queued only if the filter accepts it for this port and the registry
			// gives a probe whose prober accepts the port name; descriptions the filter rejects
			// are skipped without a log line.
			for (DeviceDescription desc : devices) {
				if (this.filter.accepts(desc, port.getName())) {
					Probe searchProbe = DeviceRegistry.findSearchable(desc);
					if (searchProbe != null && searchProbe.getProber() != null && searchProbe.getProber().isSuitable(port)) {
						plist.add(new PrioritizedProbe(searchProbe, desc));
					} else {
						logMessage("Searchable of '" + desc.getCategory() + "' & '" + desc.getType() + "' is not found");
					}
				}
			}
			checkCancelled();

			// нет смысла продолжать далее, если нет устройств, которые
			// следует искать
			if (!plist.isEmpty()) {
			
				//sort by priority int value, groups by priority search
				Collections.sort(plist, new SearchablePriorityComparator());
			
				// Probes run in ascending priority order, e.g. priorities 10, 50, 30 are tried as
				// 10, 30, 50.
				for (PrioritizedProbe probeDesc : plist) {
					checkCancelled();
					DeviceDescription desc = probeDesc.getDevice();
					// The filter is consulted again before each description and each parameter
					// set, so a filter whose answer changes during the search takes effect at
					// once.
					if (!this.filter.accepts(desc, port.getName())) {
						continue;
					}
					logMessage("Search: " + desc.getName());
			
					Probe probe = probeDesc.getProbe();
			
					logMessage("    On params priority: " + priority);
			
					// The prober picks parameter sets for this attempt number; with BaseProber's
					// default, priority 0 gives one 9600N81 set and later priorities none, so such
					// probes are skipped on later attempts.
					SerialParams[] params = probe.getProber().getParams(priority);
					if (params == null || params.length == 0) {
						logMessage("    Continue");
						continue;
					}
					// Timing starts once per description, so each logged timeout covers all
					// parameter sets tried so far for it.
					long portStartTime = System.currentTimeMillis();
					for (SerialParams p : params) {
						checkCancelled();
			
						notifyProbe(desc, p);
			
						if (this.filter.accepts(desc, port.getName())) {
							logMessage("    " + p);
							// The shared port object records the parameters being tried, while the
							// probe itself gets a fresh SerialPort with the same name and these
							// parameters.
							port.putParams(p);
							try {
								SerialPort thisPort = new SerialPort(port.getName(), p);
								DeviceDescription another = probe.getProber().probe(thisPort);
								if (another != null) {
									notifyProbe(another, p);
								}
								logMessage("    >>>Found, " + port.getName() + "," + port.getParams() 
										+ ", timeout=" + (System.currentTimeMillis() - portStartTime) + " ms"
										+ (another != null ? ", ANOTHER TYPE: " + another : ""));
								logMessage("    ***Total scan timeout: " + (System.currentTimeMillis() - start) + " ms");
								// A different description returned by the prober overrides the
								// queued one.
								DeviceDescription dd = (another != null ? another : probeDesc.getDevice());
								this.filter.onFound(dd);

								String identity = null;
								if (checkIdentity) {
									// Identity is read through the original port, which now holds
									// the matching parameters.
									identity = probe.getProber().identify(port);
								}
								return new ConnectedDevice(port, dd, identity);
							} catch (NotFoundException e) {
								long timeout = System.currentTimeMillis() - portStartTime;
								logMessage("    Not found " + desc.getKey() + ", params=" + p + ", timeout=" + timeout + " ms");
							} catch (Throwable e) {
								// Any other error is logged and the next parameter set is tried.
								log.error("Unknown error", e);
							} finally {
								// Runs after every attempt, matched or not, before the return
								// takes effect.
								recordAttempt(desc, port, p, System.currentTimeMillis() - portStartTime);
							}
						}
					}
				}
				logMessage("    Total scan timeout: " + (System.currentTimeMillis() - start) + " ms");
			}
			// Null means nothing matched on this attempt; the calling task may retry with the next
			// priority.
			return null;
		} catch (BreakException e) {
			// Cancellation ends the search quietly with null.
			return null;
		} catch (Throwable th) {
			// Any other failure is logged and also reported as null.
			log.error("Unknown exception", th);
			return null;
		}
	}

	// Hook for each probe attempt, does nothing
	private void recordAttempt(DeviceDescription desc, SerialPort p, SerialParams s, long timeout) {
	}

	/**
	 * Called between steps, so a cancel stops the search before the next probe rather than during
	 * one.
	 */
	private void checkCancelled() throws BreakException {
		if (cancelled) {
			throw new BreakException("Search is break");
		}
	}

	/**
	 * Steps are reported as the parameters' string form; with no listener nothing is sent.
	 */
	private void notifyProbe(DeviceDescription desc, SerialParams p) {
		if (listener != null) {
			listener.onProgress(desc, p.toString());
		}
	}

	private void logMessage(Object msg) {
		// Port names shorter than five characters are right-aligned to five, e.g. COM1 becomes a
		// space followed by COM1.
		log.info(String.format("%5s", port.getName()) + "# " + msg);
	}

}
