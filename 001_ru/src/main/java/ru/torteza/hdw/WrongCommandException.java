/*
 * Checked exception with no fields of its own. Each of its four constructors forwards any message
 * and cause to Exception, so callers must catch or declare it.
 */
package ru.torteza.hdw;

/**
 * Исключения случающееся при отправке на устройство недоступной команды
 */
public class WrongCommandException extends Exception {

    private static final long serialVersionUID = 1L;

    public WrongCommandException() {
    }

    public WrongCommandException(String message) {
        super(message);
    }

    public WrongCommandException(String message, Throwable cause) {
        super(message, cause);
    }

    public WrongCommandException(Throwable cause) {
        super(cause);
    }
}
