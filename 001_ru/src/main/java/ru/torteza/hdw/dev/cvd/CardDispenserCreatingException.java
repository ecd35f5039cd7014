/*
 * Checked exception for dispenser creation failures, carrying a message, a cause, or both.
 */
package ru.torteza.hdw.dev.cvd;

public class CardDispenserCreatingException extends Exception {

    public CardDispenserCreatingException(String message) {
        super(message);
    }

    public CardDispenserCreatingException(String message, Throwable cause) {
        super(message, cause);
    }

    public CardDispenserCreatingException(Throwable cause) {
        super(cause);
    }
}
