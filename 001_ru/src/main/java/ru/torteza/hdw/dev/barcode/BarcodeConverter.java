/*
 * Rewrites a raw scanned string before BarcodeReader passes it to listeners.
 */
package ru.torteza.hdw.dev.barcode;

public interface BarcodeConverter {

    String convert(String source);

}
