/*
 * Receives each barcode a BarcodeReader accepts, after duplicate filtering and conversion.
 */
package ru.torteza.hdw.dev.barcode;

public interface BarcodeListener {

    void onBarcode(String value);

}
