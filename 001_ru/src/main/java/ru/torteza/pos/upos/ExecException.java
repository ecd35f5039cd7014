/*
 * Checked exception with three constructors: a message, a message with a cause, or a cause alone.
 */
package ru.torteza.pos.upos;

class ExecException extends Exception {
    public ExecException(String message) {
        super(message);
    }

    public ExecException(String message, Throwable cause) {
        super(message, cause);
    }

    public ExecException(Throwable cause) {
        super(cause);
    }
}
