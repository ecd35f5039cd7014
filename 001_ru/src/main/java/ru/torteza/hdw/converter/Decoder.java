/*
 * Turns a byte array into a value of T, or throws ConverterException.
 */
package ru.torteza.hdw.converter;

public interface Decoder<T> {
    T decode(byte[] data) throws ConverterException;
}
