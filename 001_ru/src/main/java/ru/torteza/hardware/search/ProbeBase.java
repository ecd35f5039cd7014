/*
 * Probe base whose getHandler returns null, meaning no port probe handler.
 */
package ru.torteza.hardware.search;

public abstract class ProbeBase implements Probe{

	@Override
	public PortProbe getHandler() {
		return null;
	}

}
