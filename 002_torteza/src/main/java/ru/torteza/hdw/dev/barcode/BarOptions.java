/*
 * Holds the character that ends a scanned barcode, a line feed by default.
 */
package ru.torteza.hdw.dev.barcode;

public class BarOptions {
	private char stop;

	public BarOptions() {
		this('\n');
	}

	public BarOptions(char stop) {
		this.stop = stop;
	}

	public char getStop() {
		return stop;
	}

	@Override
	public String toString() {
		return "BarcodeScannerOptions{" + "stop=" + stop + '}';
	}
}
