/*
 * Checked exception for a storage file that cannot be exclusively locked; FileHolder throws it and
 * the serializator constructors pass it on.
 */
package ru.torteza.storage.io;

/**
 * Файл не удалось заблокировать
 */
public class PathLockException extends Exception {
    public PathLockException() {
    }

    public PathLockException(String message) {
        super(message);
    }

    public PathLockException(String message, Throwable cause) {
        super(message, cause);
    }

    public PathLockException(Throwable cause) {
        super(cause);
    }
}
