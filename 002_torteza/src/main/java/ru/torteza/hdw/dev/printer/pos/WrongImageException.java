/*
 * Checked exception, so callers must catch or declare it. Each of the four constructors passes its
 * arguments straight to Exception.
 */
package ru.torteza.hdw.dev.printer.pos;

public class WrongImageException extends Exception {
    
    private static final long serialVersionUID = 1L;
    
    public WrongImageException() {
	super();
    }
    
    public WrongImageException(String message) {
	super(message);
    }
    
    public WrongImageException(String message, Throwable cause) {
	super(message, cause);
    }
    
    public WrongImageException(Throwable cause) {
	super(cause);
    }
}
