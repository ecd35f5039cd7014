/*
 * Static sink for errors. Each call logs at info level and forwards to the single registered
 * listener, if one is set. The once-variants drop any message whose hash code was already seen.
 */
package ru.torteza.daemon.diagnostics;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs errors and problems and passes them on to the registered listener.
 */
public final class ErrorTracker {

	
	private static final Logger log = LoggerFactory.getLogger(ErrorTracker.class);

	static {
		// Loading this class installs ThreadWatcher as the JVM-wide handler for uncaught
		// exceptions, which routes back into reportOnce.
		Thread.setDefaultUncaughtExceptionHandler(new ThreadWatcher());
	}

	/**
	 * Shared by reportOnce and reportProblemOnce and only ever added to. A text reported by one is
	 * therefore also suppressed by the other, and two texts with equal hash codes count as one.
	 */
	private static final Set<Integer> reportedHashes = new HashSet<Integer>();
	private static final Map<Integer, Long> reportTimes = new HashMap<Integer, Long>();
	private static ErrorListener listener;

	public static void setListener(ErrorListener errorListener) {
		if (errorListener == null) {
			throw new IllegalArgumentException("Listener is null");
		}
		// Replaces any earlier listener; only one is kept.
		listener = errorListener;
	}

	public static void logException(Throwable e) {
		log.info("Error", e);
		if (e != null && listener != null) {
			listener.onException(e);
		}
	}

	public static void logError(String msg) {
		log.info("Error: {}", msg);
		if (msg != null && listener != null) {
			listener.onError(msg);
		}
	}

	public static void logProblem(String msg) {
		log.info("Problem: {}", msg);
		if (msg != null && listener != null) {
			listener.onProblem(msg);
		}
	}

	public static void reportOnce(String msg) {
		if (msg == null) {
			return;
		}
		int hashCode = msg.hashCode();
		synchronized (reportedHashes) {
			if (!reportedHashes.add(hashCode)) {
				return;
			}
		}
		logError(msg);
	}

	public static void reportProblemOnce(String msg) {
		// Every call is logged here, duplicates and null included, and the first occurrence is
		// logged again by logProblem.
		log.info("Problem: {}", msg);
		if (msg == null) {
			return;
		}
		int hashCode = msg.hashCode();
		synchronized (reportedHashes) {
			if (!reportedHashes.add(hashCode)) {
				return;
			}
		}
		logProblem(msg);
	}
}
