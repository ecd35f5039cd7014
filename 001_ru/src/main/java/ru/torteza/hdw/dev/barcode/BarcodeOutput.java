/*
 * Write side of a device, taking one char or a whole string.
 */
package ru.torteza.hdw.dev.barcode;

public interface BarcodeOutput {
    void writeChar(char value);
    void writeString(String value);
}
