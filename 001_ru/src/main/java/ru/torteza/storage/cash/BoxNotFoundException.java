/*
 * Checked exception for a box that cannot be found, carrying a message, a cause or both.
 */
package ru.torteza.storage.cash;

public class BoxNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    public BoxNotFoundException(String mess) {
        super(mess);
    }

    public BoxNotFoundException(String mess, Throwable th) {
        super(mess, th);
    }

    public BoxNotFoundException(Throwable th) {
        super(th);
    }
}
