/*
 * Checked exception with no added state. Its constructors pass message and cause unchanged to
 * Exception.
 */
package ru.torteza.hdw;

public class UpdateFailureException extends Exception {

    private static final long serialVersionUID = 1L;

    public UpdateFailureException() {
    }

    public UpdateFailureException(String message) {
        super(message);
    }

    public UpdateFailureException(String message, Throwable cause) {
        super(message, cause);
    }

    public UpdateFailureException(Throwable cause) {
        super(cause);
    }
}
