package ru.torteza.hardware.search;

import ru.torteza.hardware.lookup.DeviceDescription;

/**
 * Pairs a registry probe with the description it was found for, so PortSearcher can sort by probe
 * priority and still know which description to report.
 */
class PrioritizedProbe {

	private final Probe probe;
	private final DeviceDescription device;

	public PrioritizedProbe(Probe probe, DeviceDescription device) {
		this.probe = probe;
		this.device = device;
	}

	public DeviceDescription getDevice() { return device; }

	public Probe getProbe() { return probe; }
}
