package ru.torteza.hdw.dev.printer;

/**
 * A print or fiscal job failed on the device side; the printer stays connected.
 */
public class PrintException extends Exception {

    public PrintException(String message) {
        super(message);
    }

    public PrintException(Throwable cause) {
        super(cause);
    }
}
