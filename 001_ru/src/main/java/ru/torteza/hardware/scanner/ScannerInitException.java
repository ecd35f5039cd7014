/*
 * Checked exception from scanner setup; ScanLoopDriver catches it to drop queued tasks and retry
 * init.
 */
package ru.torteza.hardware.scanner;

/**
 * Ошибка, во время инициализации сканера
 */
public class ScannerInitException extends Exception {
    public ScannerInitException(Throwable cause) {
        super(cause);
    }

    public ScannerInitException(String message) {
        super(message);
    }

    public ScannerInitException(String message, Throwable cause) {
        super(message, cause);
    }
}
