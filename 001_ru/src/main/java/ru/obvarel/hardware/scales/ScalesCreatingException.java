/*
 * Checked error thrown when a scale driver cannot be built from configuration, and used to wrap
 * I/O and port-format causes.
 */
package ru.obvarel.hardware.scales;

public class ScalesCreatingException extends Exception {

	public ScalesCreatingException() {}

	public ScalesCreatingException(String message) {
		super(message);
	}

	public ScalesCreatingException(String message, Throwable cause) {
		super(message, cause);
	}

	public ScalesCreatingException(Throwable cause) {
		super(cause);
	}
}
