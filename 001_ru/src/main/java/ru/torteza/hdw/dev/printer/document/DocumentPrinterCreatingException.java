/*
 * Checked exception thrown when a document printer cannot be built from its configuration.
 */
package ru.torteza.hdw.dev.printer.document;

public class DocumentPrinterCreatingException extends Exception {

    public DocumentPrinterCreatingException(String msg) {
        super(msg);
    }

    public DocumentPrinterCreatingException(Throwable cause) {
        super(cause);
    }
}
