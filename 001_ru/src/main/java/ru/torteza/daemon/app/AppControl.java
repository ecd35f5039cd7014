/*
 * Start and exit hooks that the launcher calls on the controlled application.
 */
package ru.torteza.daemon.app;

public interface AppControl {
	
	void start() throws StartupException;
	
	void exit(int exitCode);
}
