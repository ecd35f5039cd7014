/*
 * Checked exception that SessionHolderImpl.getFactory throws when a current session blocks
 * creating another.
 */
package pro.obvarel.daemon.web.app;

public class SessionBusyException extends Exception {
    public SessionBusyException(String message) {
        super(message);
    }

    public SessionBusyException(String message, Throwable cause) {
        super(message, cause);
    }
}
