package ru.ralriro.currency;

/**
 * Occurs if a nominal is not found in the currency profile.
 */
public class WrongNominalException extends Exception {

    private static final long serialVersionUID = 1L;

    public WrongNominalException() {
        super();
    }

    public WrongNominalException(String message) {
        super(message);
    }

    /**
     * CurrencyRegistry.getDenominationFallback catches this to retry the lookup with the other
     * denomination type.
     */
    public WrongNominalException(String message, Throwable cause) {
        super(message, cause);
    }

    public WrongNominalException(Throwable cause) {
        super(cause);
    }
}
