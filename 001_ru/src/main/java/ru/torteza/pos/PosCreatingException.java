/*
 * Checked exception for failures while building a POS driver, such as a missing type or an unknown
 * factory.
 */
package ru.torteza.pos;

public class PosCreatingException extends Exception {
    public PosCreatingException(String message) {
        super(message);
    }

    public PosCreatingException(Throwable cause) {
        super(cause);
    }

    public PosCreatingException(String message, Throwable cause) {
        super(message, cause);
    }
}
