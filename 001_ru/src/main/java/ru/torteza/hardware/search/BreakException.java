/*
 * Checked exception that PortSearcher throws from its cancellation check and catches itself,
 * ending the search with null.
 */
package ru.torteza.hardware.search;

class BreakException extends Exception {

	private static final long serialVersionUID = 1L;

	public BreakException() {}

	public BreakException(String message) { super(message); }

	public BreakException(String message, Throwable cause) { super(message, cause); }

	public BreakException(Throwable cause) { super(cause); }

}
