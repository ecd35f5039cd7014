/*
 * Checked exception that LuggageApi throws when a card payment cannot be started, carrying the
 * PaymentModuleException as its cause.
 */
package pro.obvarel.daemon.web.app.locker.luggage;

public class LuggageException extends Exception {
    public LuggageException(final String message) {
        super(message);
    }

    public LuggageException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public LuggageException(final Throwable cause) {
        super(cause);
    }
}
