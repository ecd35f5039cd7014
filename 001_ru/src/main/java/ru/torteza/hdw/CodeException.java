/*
 * Checked exception carrying an integer error code with the usual message and cause.
 * Result.requireSuccess and getDataOrThrow throw it with their non-zero code.
 */
package ru.torteza.hdw;

public class CodeException extends java.lang.Exception {

    private final int error;

    public CodeException(int error) {
        this.error = error;
    }

    public CodeException(int error, String msg) {
        super(msg);
        this.error = error;
    }

    public CodeException(int error, String msg, Throwable cause) {
        super(msg, cause);
        this.error = error;
    }

    public int getError() {
        return error;
    }
}
