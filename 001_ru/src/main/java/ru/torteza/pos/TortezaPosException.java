/*
 * Checked exception for POS device failures, such as an operation that cannot be started.
 */
package ru.torteza.pos;

public class TortezaPosException extends Exception {
    public TortezaPosException(String message) {
        super(message);
    }

    public TortezaPosException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public TortezaPosException(Throwable e) {
        super(e);
    }
}
