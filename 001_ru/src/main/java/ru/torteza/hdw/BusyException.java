/*
 * Checked exception with no state of its own. Its four constructors pass message and cause
 * straight to Exception.
 */
package ru.torteza.hdw;

public class BusyException extends Exception {

    private static final long serialVersionUID = 1L;

    public BusyException() {
    }

    public BusyException(String message) {
        super(message);
    }

    public BusyException(String message, Throwable cause) {
        super(message, cause);
    }

    public BusyException(Throwable cause) {
        super(cause);
    }
}
