/*
 * Plain checked exception. Its four constructors only hand message and cause to Exception.
 */
package ru.torteza.hdw;

public class InvalidStateException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidStateException() {
    }

    public InvalidStateException(String message) {
        super(message);
    }

    public InvalidStateException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidStateException(Throwable cause) {
        super(cause);
    }
}
