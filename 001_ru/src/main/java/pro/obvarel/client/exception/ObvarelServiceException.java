/*
 * Checked exception for service-side failures, built from a message, a cause, or both.
 */
package pro.obvarel.client.exception;

public class ObvarelServiceException extends Exception {

    public ObvarelServiceException(String message) {
        super(message);
    }

    public ObvarelServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    public ObvarelServiceException(Throwable cause) {
        super(cause);
    }
}
