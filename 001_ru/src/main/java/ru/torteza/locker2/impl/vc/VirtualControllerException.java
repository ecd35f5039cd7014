/*
 * Checked exception for virtual controller failures, built from a message, a cause, or both.
 */
package ru.torteza.locker2.impl.vc;

public class VirtualControllerException extends Exception {

    public VirtualControllerException(String text) {
        super(text);
    }

    public VirtualControllerException(String text, Throwable cause) {
        super(text, cause);
    }

    public VirtualControllerException(Throwable cause) {
        super(cause);
    }

}
