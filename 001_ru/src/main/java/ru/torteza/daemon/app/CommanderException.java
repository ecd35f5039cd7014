/*
 * Checked exception for failures of the local command channel, either binding the port in
 * CommandServer.start or connecting to it in sendStop. Application and Stopper both turn it into
 * exit code 1.
 */
package ru.torteza.daemon.app;

public class CommanderException extends Exception {

    private static final long serialVersionUID = -8857420096657724708L;

    public CommanderException() {
        super();
    }

    public CommanderException(String message) {
        super(message);
    }

    public CommanderException(String message, Throwable cause) {
        super(message, cause);
    }

    public CommanderException(Throwable cause) {
        super(cause);
    }

    public CommanderException(String message, Throwable cause,
            boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

}
