/*
 * Checked exception with no state of its own. Constructors forward message and cause to Exception,
 * so callers must declare or catch it.
 */
package ru.torteza.hdw;

/**
 * Исключение возникновение на этапе инициализации
 */
public class InitException extends Exception {

    private static final long serialVersionUID = 1L;

    public InitException() {
    }

    public InitException(String message) {
        super(message);
    }

    public InitException(String message, Throwable cause) {
        super(message, cause);
    }

    public InitException(Throwable cause) {
        super(cause);
    }
}
