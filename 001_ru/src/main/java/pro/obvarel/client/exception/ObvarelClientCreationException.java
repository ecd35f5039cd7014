/*
 * Checked exception signalling that a client could not be built, carrying a message, a cause, or
 * both.
 */
package pro.obvarel.client.exception;

public class ObvarelClientCreationException extends Exception {

    public ObvarelClientCreationException(String message) {
        super(message);
    }

    public ObvarelClientCreationException(String message, Throwable cause) {
        super(message, cause);
    }

    public ObvarelClientCreationException(Throwable cause) {
        super(cause);
    }
}
