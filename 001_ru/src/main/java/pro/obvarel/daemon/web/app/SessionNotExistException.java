/*
 * Checked exception that SessionHolderImpl throws for a null id or for an id that isn't the
 * current session's.
 */
package pro.obvarel.daemon.web.app;

public class SessionNotExistException extends Exception {
    public SessionNotExistException(String message) {
        super(message);
    }

    public SessionNotExistException(String message, Throwable cause) {
        super(message, cause);
    }
}
