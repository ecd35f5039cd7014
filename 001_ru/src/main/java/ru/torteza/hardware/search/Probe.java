package ru.torteza.hardware.search;

/**
 * Interface for simplifying the search for the device on port
 * 
 * @see Prober
 * @see PortProbe
 */
public interface Probe {
	/**
	 * Ascending order: lower values are probed first on a port.
	 */
	int getPriority();

	Prober getProber();

	/**
	 * @return port probe handler, may be null
	 */
	PortProbe getHandler();
}
