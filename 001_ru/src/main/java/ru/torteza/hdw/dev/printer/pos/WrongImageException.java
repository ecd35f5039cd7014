/*
 * Checked exception declared by image loading and printing methods when an image file cannot be
 * used.
 */
package ru.torteza.hdw.dev.printer.pos;

public class WrongImageException extends Exception {
    private static final long serialVersionUID = 1L;

    public WrongImageException() {
    }

    public WrongImageException(String message) {
        super(message);
    }

    public WrongImageException(String message, Throwable cause) {
        super(message, cause);
    }

    public WrongImageException(Throwable cause) {
        super(cause);
    }
}
