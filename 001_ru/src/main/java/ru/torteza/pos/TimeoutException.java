/*
 * Checked exception for timeouts, carrying a message, a cause or both.
 */
package ru.torteza.pos;

public class TimeoutException extends Exception {
    public TimeoutException(String message) {
        super(message);
    }

    public TimeoutException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public TimeoutException(Throwable e) {
        super(e);
    }
}
