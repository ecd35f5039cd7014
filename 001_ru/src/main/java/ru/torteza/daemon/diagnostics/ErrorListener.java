/*
 * Receiver that ErrorTracker forwards non-null exceptions, errors and problems to.
 */
package ru.torteza.daemon.diagnostics;

public interface ErrorListener {
	
	void onException(Throwable e);
	
	void onError(String msg);
	
	void onProblem(String msg);
}
