/*
 * Checked exception that createSession throws when the references check, the static key check or
 * the dynamic key check fails.
 */
package pro.obvarel.daemon.web.app;

public class SessionCreatingException extends Exception {
    public SessionCreatingException(String message) {
        super(message);
    }

    public SessionCreatingException(String message, Throwable cause) {
        super(message, cause);
    }
}
