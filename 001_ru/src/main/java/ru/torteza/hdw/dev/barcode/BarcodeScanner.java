package ru.torteza.hdw.dev.barcode;

import ru.torteza.hdw.dev.Lifecycle;

/**
 * A barcode device controlled through the start and stop of Lifecycle.
 */
public interface BarcodeScanner extends Lifecycle {
}
