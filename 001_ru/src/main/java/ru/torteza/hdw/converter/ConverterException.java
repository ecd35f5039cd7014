/*
 * Checked exception that Decoder.decode and Encoder.encode declare for conversion failures. Its
 * four constructors pass message and cause to Exception unchanged.
 */
package ru.torteza.hdw.converter;

public class ConverterException extends Exception {

    private static final long serialVersionUID = 1L;

    public ConverterException() {
    }

    public ConverterException(String message) {
        super(message);
    }

    public ConverterException(String message, Throwable cause) {
        super(message, cause);
    }

    public ConverterException(Throwable cause) {
        super(cause);
    }
}
