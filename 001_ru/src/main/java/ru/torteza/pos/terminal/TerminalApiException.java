/*
 * Checked exception for terminal failures; the driver loops catch it to log and handle the error,
 * then re-initialize the terminal.
 */
package ru.torteza.pos.terminal;

public class TerminalApiException extends Exception {
    public TerminalApiException(String message) {
        super(message);
    }
    
    public TerminalApiException(Throwable cause) {
        super(cause);
    }
    
    public TerminalApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
