/*
 * Default uncaught-exception handler. It logs the failure with its thread name, then reports
 * "name->message" through reportOnce, so a repeating failure reaches the listener only once.
 */
package ru.torteza.daemon.diagnostics;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ThreadWatcher implements Thread.UncaughtExceptionHandler {
	
	private static final Logger log = LoggerFactory.getLogger(ThreadWatcher.class);

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		log.error("UncaughtException in thread=" + t.getName(), e);
		ErrorTracker.reportOnce(t.getName() + "->" + e.getMessage());
	}
}
