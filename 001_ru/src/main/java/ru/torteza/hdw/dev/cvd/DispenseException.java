/*
 * Checked exception declared by CardDispenser.dispense for a card that could not be issued.
 */
package ru.torteza.hdw.dev.cvd;

public class DispenseException extends Exception {

    /**
     * A fixed serial version, so serialized instances stay compatible while the fields are
     * unchanged.
     */
    private static final long serialVersionUID = 1L;

    public DispenseException() {
    }

    public DispenseException(String message) {
        super(message);
    }

    public DispenseException(String message, Throwable cause) {
        super(message, cause);
    }

    public DispenseException(Throwable cause) {
        super(cause);
    }
}
