/*
 * Callback that receives a barcode string from a scanner it is registered with.
 */
package ru.torteza.hdw.dev.barcode;

public interface BarcodeListener {
	void onBarcode(String barcode);
}
