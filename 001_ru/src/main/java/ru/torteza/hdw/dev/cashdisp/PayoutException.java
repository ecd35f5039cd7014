/*
 * Checked exception for payout failures, with the four usual Exception constructor forms: none,
 * message, message with cause, and cause.
 */
package ru.torteza.hdw.dev.cashdisp;

public class PayoutException extends Exception {
    public PayoutException() {
    }

    public PayoutException(String message) {
        super(message);
    }

    public PayoutException(String message, Throwable cause) {
        super(message, cause);
    }

    public PayoutException(Throwable cause) {
        super(cause);
    }
}
