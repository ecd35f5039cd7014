/*
 * Checked exception signalling a wrong client type, built from a message and an optional cause.
 */
package pro.obvarel.daemon.web.app;

public class WrongClientTypeException extends Exception {
    public WrongClientTypeException(String message) {
        super(message);
    }

    public WrongClientTypeException(String message, Throwable cause) {
        super(message, cause);
    }
}
