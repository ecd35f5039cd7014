/*
 * Checked exception that a controller's start throws to report failure; Application prints its
 * message and exits with code 2.
 */
package ru.torteza.daemon.app;

public class StartupException extends Exception {

	private static final long serialVersionUID = -3786799397155509789L;

	public StartupException() {
		super();
	}

	public StartupException(String message) {
		super(message);
	}

	public StartupException(String message, Throwable cause) {
		super(message, cause);
	}

	public StartupException(Throwable cause) {
		super(cause);
	}

	public StartupException(String message, Throwable cause,
			boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

}
