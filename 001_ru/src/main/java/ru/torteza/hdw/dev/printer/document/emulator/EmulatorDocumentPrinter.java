/*
 * Stands in for a document printer without touching any hardware. Printing and connecting do
 * nothing, so jobs are accepted and dropped, and every state read returns a DocPrinterState built
 * with 0.
 */
package ru.torteza.hdw.dev.printer.document.emulator;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;

import ru.ralriro.model.hardware.DeviceState;
import ru.torteza.hdw.dev.printer.document.AbstractDocumentPrinter;
import ru.torteza.hdw.dev.printer.document.DocPrinterState;
import ru.torteza.hdw.dev.printer.document.DocumentJob;
import ru.torteza.hdw.dev.printer.document.DocumentPrinterException;

public class EmulatorDocumentPrinter extends AbstractDocumentPrinter {

	/**
	 * Passes the device type "emulator", with the counter file and logger, to the base class.
	 */
	public EmulatorDocumentPrinter(final File counterFile, final Logger log) {
		super("emulator", counterFile, log);
	}

	@Override
	protected void printDocument(final DocumentJob job) throws DocumentPrinterException {
		// Do nothing.
	}

	@Override
	protected void connect() throws IOException {
		// Do nothing.
	}

	@Override
	protected DeviceState readDeviceState() throws IOException {
		return new DocPrinterState(0);
	}
}
