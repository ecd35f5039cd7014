/*
 * Checked exception built from a message, a message with a cause, or a cause alone, so callers
 * must declare or catch it.
 */
package ru.torteza.pos.upos;

public class UposParserException extends Exception {
    public UposParserException(String message) {
        super(message);
    }

    public UposParserException(String message, Throwable cause) {
        super(message, cause);
    }

    public UposParserException(Throwable cause) {
        super(cause);
    }
}
