/*
 * Wraps a single int code fixed at construction.
 */
package ru.torteza.hdw.dev.barcode;

public class BarcodeDescriptor {
    private final int code;

    public BarcodeDescriptor(int code) {
        this.code = code;
    }
}
