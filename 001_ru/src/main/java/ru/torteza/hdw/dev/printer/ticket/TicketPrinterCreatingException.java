/*
 * Checked exception built from either a message or a wrapped cause; no constructor takes both.
 */
package ru.torteza.hdw.dev.printer.ticket;

public class TicketPrinterCreatingException extends Exception {
    public TicketPrinterCreatingException(String message) {
		super(message);
	}

	public TicketPrinterCreatingException(Throwable cause){
    	super(cause);
    }
}
