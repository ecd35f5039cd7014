/*
 * Checked exception that BarcodeWriter throws for any failure while encoding or writing a barcode,
 * with the output path in its message.
 */
package ru.torteza.hdw.dev.printer.pos.img;

public class BarcodeException extends Exception {

	private static final long serialVersionUID = 1L;

	public BarcodeException() {
	}

	public BarcodeException(String message) {
		super(message);
	}

	public BarcodeException(String message, Throwable cause) {
		super(message, cause);
	}

	public BarcodeException(Throwable cause) {
		super(cause);
	}
}
