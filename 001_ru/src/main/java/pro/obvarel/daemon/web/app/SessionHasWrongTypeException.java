/*
 * Checked exception that getSession throws when the session exists but its type matches none of
 * the requested types.
 */
package pro.obvarel.daemon.web.app;

public class SessionHasWrongTypeException extends Exception {
    public SessionHasWrongTypeException(String message) {
        super(message);
    }

    public SessionHasWrongTypeException(String message, Throwable cause) {
        super(message, cause);
    }

    public SessionHasWrongTypeException(Throwable cause) {
        super(cause);
    }
}
