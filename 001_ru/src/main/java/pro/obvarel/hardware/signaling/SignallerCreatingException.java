/*
 * Checked exception for driver creation failures, built from a message, a cause, or both; the
 * cause-only form takes its message from the cause's toString.
 */
package pro.obvarel.hardware.signaling;

/**
 * Исключение, возникающее при создании сигнальной стойки
 */
public class SignallerCreatingException extends Exception {

    public SignallerCreatingException(String message) {
        super(message);
    }

    public SignallerCreatingException(String message, Throwable cause) {
        super(message, cause);
    }

    public SignallerCreatingException(Throwable cause) {
        super(cause);
    }
}
