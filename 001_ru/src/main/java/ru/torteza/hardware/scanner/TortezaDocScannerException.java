/*
 * Checked exception that DocScanner2.startTask may throw; the override in BaseDocScanner does not
 * throw it.
 */
package ru.torteza.hardware.scanner;

/**
 * Исключение во время работы сканера
 */
public class TortezaDocScannerException extends Exception {
    public TortezaDocScannerException(String message) {
        super(message);
    }

    public TortezaDocScannerException(String message, Throwable cause) {
        super(message, cause);
    }

    public TortezaDocScannerException(Throwable cause) {
        super(cause);
    }
}
