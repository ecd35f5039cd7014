package ru.torteza.hdw.dev.barcode;

import java.util.List;

/**
 * What a created scanner driver exposes: the scanner, its symbol control and threads.
 */
public interface BarcodeScannerDriver {
	BarcodeScanner getBarcodeScanner();

	Control getControl();

	List<Thread> getThreads();
}
