/*
 * Checked exception for failures while creating a scanner, carrying a message, a cause or both.
 */
package ru.torteza.hardware.scanner;

public class ScannerCreatingException extends Exception {
    public ScannerCreatingException(String message) {
        super(message);
    }

    public ScannerCreatingException(String message, Throwable cause) {
        super(message, cause);
    }

    public ScannerCreatingException(Throwable cause) {
        super(cause);
    }
}
