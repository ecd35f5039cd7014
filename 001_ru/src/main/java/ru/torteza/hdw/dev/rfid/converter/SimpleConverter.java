/*
 * Renders the bytes as lowercase hex, two digits each, e.g. {0x0A, (byte) 0xFF} gives "0aff"; an
 * empty array gives "".
 */
package ru.torteza.hdw.dev.rfid.converter;

public class SimpleConverter implements Converter {

    @Override
    public String convert(byte[] data) {
        final StringBuilder str = new StringBuilder();
        for (byte datum : data) {
            str.append(String.format("%02x", datum));
        }
        return str.toString();
    }

    @Override
    public String toString() {
        return "SimpleConverter{}";
    }
}
