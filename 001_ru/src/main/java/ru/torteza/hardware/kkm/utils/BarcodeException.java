/*
 * Checked exception for barcode generation failures, such as an unsupported type; it carries a
 * message, a cause, or both.
 */
package ru.torteza.hardware.kkm.utils;

public class BarcodeException extends Exception {

    public BarcodeException(String message) {
        super(message);
    }

    public BarcodeException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public BarcodeException(Throwable throwable) {
        super(throwable);
    }
}
