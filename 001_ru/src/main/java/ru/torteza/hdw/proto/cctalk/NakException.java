/*
 * Checked exception for a NAK reply from a ccTalk device, with the usual Exception constructors
 * for a message, a cause or both.
 */
package ru.torteza.hdw.proto.cctalk;

/**
 * NAK message error from ccTalk device.
 *
 */
public class NakException extends Exception {
    private static final long serialVersionUID = 1L;

    public NakException() {
        super();
    }

    public NakException(String message) {
        super(message);
    }

    public NakException(String message, Throwable cause) {
        super(message, cause);
    }

    public NakException(Throwable cause) {
        super(cause);
    }
}
