/*
 * Checked exception for a failed card reader operation, with a message and optionally its cause.
 */
package ru.torteza.hdw.dev.crd;

/**
 * Card reader operation failed.
 */
public class CardReaderException extends Exception {

    private static final long serialVersionUID = 1L;

    public CardReaderException(String message) {
        super(message);
    }

    public CardReaderException(String message, Throwable cause) {
        super(message, cause);
    }
}
