/*
 * Checked error thrown when the dispenser machine cannot take a job, with a message or a wrapped
 * cause.
 */
package ru.torteza.hdw.dev.cvd.machine;

public class DispenserMachineException extends Exception {
	public DispenserMachineException(String message) {
		super(message);
	}

	public DispenserMachineException(String message, Throwable cause) {
		super(message, cause);
	}

	public DispenserMachineException(Throwable cause) {
		super(cause);
	}
}
