/*
 * Asks a running instance to stop, exiting with 1 when the command port can't be reached.
 */
package ru.torteza.daemon.app;

public abstract class Stopper {

	public static void stop() {
		int exitCode = 0;
		try {
			CommandServer.sendStop();
		} catch (CommanderException e) {
			exitCode = 1;
		}
		System.exit(exitCode);
	}
}
