/*
 * Checked exception that CurrencyRegistry throws when a requested currency code has no registered
 * profile; its constructors mirror those of Exception.
 */
package ru.ralriro.currency;

/**
 * Occurs if CashProfile is not found.
 */
public class CashProfileException extends Exception {

    private static final long serialVersionUID = 1L;

    public CashProfileException() {
        super();
    }

    public CashProfileException(String message) {
        super(message);
    }

    public CashProfileException(String message, Throwable cause) {
        super(message, cause);
    }

    public CashProfileException(Throwable cause) {
        super(cause);
    }
}
