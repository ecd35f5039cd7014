/*
 * A checked IOException subtype for a channel that could not be opened; each constructor passes
 * its message and cause straight to IOException.
 */
package ru.torteza.io2;

import java.io.IOException;

public class NotOpenException extends IOException {
    public NotOpenException(String message) {
        super(message);
    }

    public NotOpenException(String message, Throwable cause) {
        super(message, cause);
    }

    public NotOpenException(Throwable cause) {
        super(cause);
    }
}
