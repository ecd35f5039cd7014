/*
 * Checked exception without extra fields. Its constructors only forward the optional message and
 * cause to Exception.
 */
package ru.torteza.hdw;

public class CreatingException extends Exception {

    private static final long serialVersionUID = 1L;

    public CreatingException() {
    }

    public CreatingException(String message) {
        super(message);
    }

    public CreatingException(String message, Throwable cause) {
        super(message, cause);
    }

    public CreatingException(Throwable cause) {
        super(cause);
    }
}
