/*
 * Checked exception for device checking, built from a message, a cause, or both.
 */
package ru.torteza.hardware.lookup;

public class DeviceCheckerException extends Exception {
    public DeviceCheckerException(String message) {
        super(message);
    }

    public DeviceCheckerException(String message, Throwable cause) {
        super(message, cause);
    }

    public DeviceCheckerException(Throwable cause) {
        super(cause);
    }
}
