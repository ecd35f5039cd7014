/*
 * What the loader returns: an event source to subscribe to and the worker threads the driver owns.
 */
package ru.obvarel.hardware.scales;

import java.util.List;

public interface WeighingDevice {

	WeighingEventSource getEventSource();

	List<Thread> getThreads();

}
