/*
 * Checked exception carrying a message and, optionally, a cause.
 */
package ru.torteza.hdw.proto.atol;

public class BCDException extends Exception {
    public BCDException(String message) {
        super(message);
    }

    public BCDException(String message, Throwable cause) {
        super(message, cause);
    }
}
