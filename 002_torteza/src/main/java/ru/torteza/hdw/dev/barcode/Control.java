package ru.torteza.hdw.dev.barcode;

/**
 * Hook that takes received input one character per onSymbol call.
 */
public interface Control {
	void onSymbol(char symbol);
}
