/*
 * Checked exception with the standard message and cause constructors, each forwarding straight to
 * Exception; it holds no state of its own.
 */
package ru.torteza.hdw;

/**
 * Попытка включения профиля как устройства
 */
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
