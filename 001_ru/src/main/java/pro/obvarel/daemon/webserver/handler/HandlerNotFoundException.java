/*
 * Checked exception HandlerRegistry throws when no registered root is a prefix of the path, and
 * also for a null or empty path.
 */
package pro.obvarel.daemon.webserver.handler;

public class HandlerNotFoundException extends Exception {
    public HandlerNotFoundException(String message) {
        super(message);
    }

    public HandlerNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public HandlerNotFoundException(Throwable cause) {
        super(cause);
    }
}
