/*
 * Checked exception thrown by LockedFile when a storage file is already locked, and passed on by
 * the serializator constructors.
 */
package ru.torteza.storage.io;

/**
 * Исключение если файл или диреотрия были заблокированы
 */
public class PathLockException extends Exception {
    public PathLockException() {
    }

    public PathLockException(String string) {
        super(string);
    }

    public PathLockException(String string, Throwable thrwbl) {
        super(string, thrwbl);
    }

    public PathLockException(Throwable thrwbl) {
        super(thrwbl);
    }
}
