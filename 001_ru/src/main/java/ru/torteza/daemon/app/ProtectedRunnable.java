package ru.torteza.daemon.app;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.daemon.diagnostics.ErrorTracker;

/**
 * Runs a task and reports anything it throws to {@link ErrorTracker}
 * instead of letting it escape.
 */
class ProtectedRunnable implements Runnable {

	private final Logger log = LoggerFactory.getLogger(ProtectedRunnable.class);
	private final Runnable task;

	public ProtectedRunnable(Runnable task) {
		if (task == null)
			throw new IllegalArgumentException("Runnable is null");
		this.task = task;
	}

	@Override
	public final void run() {
		try {
			task.run();
		} catch (Throwable e) {
			ErrorTracker.logException(e);
		}
	}
}
