/*
 * Checked exception a request handler throws when it cannot build a response; it carries a
 * message, a cause, or both.
 */
package pro.obvarel.daemon.webserver.handler;

public class HandlerException extends Exception {
    public HandlerException(String message) {
        super(message);
    }

    public HandlerException(String message, Throwable cause) {
        super(message, cause);
    }

    public HandlerException(Throwable cause) {

        super(cause);
    }
}
