/*
 * Turns a value of T into a byte array, or throws ConverterException.
 */
package ru.torteza.hdw.converter;

public interface Encoder<T> {
    byte[] encode(T data) throws ConverterException;
}
