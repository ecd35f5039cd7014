/*
 * Checked exception for the ticket package, built from a message, a cause, or both.
 */
package ru.torteza.hdw.dev.printer.ticket;

public class TicketPrinterException extends Exception {
	public TicketPrinterException(String message){
		super(message);
	}

	public TicketPrinterException(String message, Throwable cause) {
		super(message, cause);
	}

	public TicketPrinterException(Throwable cause){
		super(cause);
	}
}
