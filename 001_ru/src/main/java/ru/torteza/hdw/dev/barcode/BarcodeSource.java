package ru.torteza.hdw.dev.barcode;

import ru.torteza.hdw.base.Device;

/**
 * A device that sends barcodes to the listeners registered with it.
 */
public interface BarcodeSource extends Device {
    void addListener(BarcodeListener listener);
}
