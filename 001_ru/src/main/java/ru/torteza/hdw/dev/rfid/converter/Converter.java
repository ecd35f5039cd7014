/*
 * Maps raw RFID bytes to a string; PairConverter can return null.
 */
package ru.torteza.hdw.dev.rfid.converter;

public interface Converter {

    String convert(byte[] data);
}
