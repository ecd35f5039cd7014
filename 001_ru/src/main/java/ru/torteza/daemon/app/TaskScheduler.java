/*
 * Wraps a ScheduledExecutorService so that every task runs inside ProtectedRunnable, and anything
 * a task throws goes to ErrorTracker instead of the executor.
 */
package ru.torteza.daemon.app;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Предпочтительно наследовать {@link Runnable}
 * 
 */
public class TaskScheduler {

	private ScheduledExecutorService executor;

	public TaskScheduler(ScheduledExecutorService executor) {
		if (executor == null) {
			throw new IllegalArgumentException("ScheduledExecutorService is null");
		}
		this.executor = executor;
	}

	public ScheduledFuture<?> schedule(Runnable task, long delay, TimeUnit tu) {

		return executor.schedule(new ProtectedRunnable(task), delay, tu);
	}

	/**
	 * Repeating form: the first run after initDelay, then each run starts period after the end of
	 * the previous one.
	 */
	public ScheduledFuture<?> schedule(Runnable task, long initDelay, long period, TimeUnit tu) {

		return scheduleWithFixedDelay(task, initDelay, period, tu);
	}

	public ScheduledFuture<?> scheduleAtFixedRate(Runnable task,
			long initDelay, long period, TimeUnit tu) {

		// The wrapper matters most for repeating forms: an executor suppresses later runs of a
		// periodic task once a run throws. A null task is rejected by ProtectedRunnable with
		// IllegalArgumentException.
		return executor.scheduleAtFixedRate(new ProtectedRunnable(task), initDelay, period, tu);
	}

	public ScheduledFuture<?> scheduleWithFixedDelay(Runnable task,
			long initDelay, long delay, TimeUnit tu) {

		return executor.scheduleWithFixedDelay(new ProtectedRunnable(task), initDelay, delay, tu);
	}
	
	public void shutdown() {

		// shutdownNow interrupts running tasks and drops queued ones instead of letting them
		// finish.
		executor.shutdownNow();
	}
}
