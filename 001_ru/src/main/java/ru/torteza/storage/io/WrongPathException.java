package ru.torteza.storage.io;

/**
 * Исключение если с папкой или с переданными путями проблемы
 */
public class WrongPathException extends Exception {
    /**
     * Thrown when a directory or file cannot be created, opened, read or written.
     */
    public WrongPathException() {
    }

    public WrongPathException(String string) {
        super(string);
    }

    public WrongPathException(String string, Throwable thrwbl) {
        super(string, thrwbl);
    }

    public WrongPathException(Throwable thrwbl) {
        super(thrwbl);
    }
}
