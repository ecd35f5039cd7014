package ru.torteza.hardware.search;

import ru.torteza.io.serial.SerialParams;

/**
 * Serial prober whose parameter sets come only from paramsFor; getParams is final, so subclasses
 * override paramsFor instead.
 */
public abstract class SerialProber extends BaseProber {

	/**
	 * An instance with priority and port filter flags <code>1</code> (ttyS/ttyD/ttyF ports)
	 * 
	 * @param priority
	 *            Probe priority, used to order the probes
	 */
	public SerialProber(int priority) {
		super(priority);
	}

	/**
	 * An instance with priority and port filter flags
	 * 
	 * @param priority
	 *            Probe priority, used to order the probes
	 * @param portFilter
	 *            Flags for filter port
	 */
	public SerialProber(int priority, int portFilter) {
		super(priority, portFilter);
	}

	/**
	 * The priority here is the attempt index, starting at 0, not the probe's own ordering
	 * priority.
	 */
	@Override
	public final SerialParams[] getParams(int priority) {
		return paramsFor(priority);
	}

}
