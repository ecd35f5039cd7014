/*
 * Checked exception for failed conversion of scanned data. The ScannerUtils date parsers declare
 * it, so their callers must handle it.
 */
package ru.torteza.hardware.scanner;

public class ScannerConvertException extends Exception {
    public ScannerConvertException() {
        super();
    }

    public ScannerConvertException(String message) {
        super(message);
    }

    public ScannerConvertException(String message, Throwable cause) {
        super(message, cause);
    }

    public ScannerConvertException(Throwable cause) {
        super(cause);
    }
}
