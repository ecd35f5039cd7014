/*
 * Checked exception for collection failures, carrying a message and optionally an underlying
 * cause.
 */
package pro.obvarel.daemon.app.hardware.cash.collection;

public class CollectionException extends Exception {

    public CollectionException(String message) {
        super(message);
    }

    public CollectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
