/*
 * Checked exception without added state. Its constructors forward message and cause to Exception
 * unchanged.
 */
package ru.torteza.hdw;

public class WrongProfileException extends Exception {

    private static final long serialVersionUID = 1L;

    public WrongProfileException() {
    }

    public WrongProfileException(String message) {
        super(message);
    }

    public WrongProfileException(String message, Throwable cause) {
        super(message, cause);
    }

    public WrongProfileException(Throwable cause) {
        super(cause);
    }
}
