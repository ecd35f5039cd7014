package ru.torteza.hdw.dev.barcode;

import ru.torteza.hdw.base.Device;

/**
 * A device to which barcode listeners can be added and removed.
 */
public interface BarcodeScanner extends Device {
	void addBarcodeListener(BarcodeListener listener);

	void removeBarcodeListener(BarcodeListener listener);
}
