/*
 * Base for scale drivers that registers the device with BaseDevice, owns the single worker thread
 * that runs the subclass's run method, and passes each new WeighingEvent to the registered
 * listeners. Subclasses call publishEvent from their polling thread, and listeners subscribe
 * through the source returned by getEventSource.
 */
package ru.obvarel.hardware.scales;

import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.ralriro.model.hardware.DeviceId;
import ru.torteza.hdw.base.BaseDevice;

public abstract class AbstractScalesDriver extends BaseDevice
		implements Runnable, WeighingEventSource, WeighingDevice {
	protected static final Logger log = LoggerFactory.getLogger("ru.obvarel.hardware.scales.AbstractScalesDriver");

	private final List<Thread> threads = new LinkedList<>();
	/**
	 * Insertion-ordered set: listeners are called in the order they were added, and adding the
	 * same listener twice has no effect.
	 */
	private final Set<WeighingListener> listeners = new LinkedHashSet<>();
	private WeighingEvent lastEvent;

	public AbstractScalesDriver(String type,String model){
		super(new DeviceId(71,type), model, log);
		// The thread is created here but not started, and getThreads hands out this same list.
		threads.add(new Thread(this, "drv(scales)"));
	}

	@Override
	public void addListener(WeighingListener listener) {
		if (listener ==null) {
			throw new IllegalArgumentException("Listener is null");
		}
		listeners.add(listener);
	}

	@Override
	public WeighingEventSource getEventSource() {
		return this;
	}

	@Override
	public List<Thread> getThreads() {
		return threads;
	}

	// Listeners are notified only when the event differs from the previous one
	protected void publishEvent(WeighingEvent event) {
		if ((lastEvent == null) || !event.equals(lastEvent)) {
			log.info("    Notify event: {}", event);
			listeners.forEach(l -> l.onEvent(event));
			lastEvent = event;
		}
	}
}
