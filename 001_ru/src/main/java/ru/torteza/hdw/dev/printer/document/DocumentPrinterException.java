/*
 * Checked exception that printDocument throws when a job fails; the worker logs it and reports its
 * message.
 */
package ru.torteza.hdw.dev.printer.document;

public class DocumentPrinterException extends Exception {

    public DocumentPrinterException(String msg) {
        super(msg);
    }

    public DocumentPrinterException(String message, Throwable cause) {
        super(message, cause);
    }

    public DocumentPrinterException(Throwable cause) {
        super(cause);
    }
}
