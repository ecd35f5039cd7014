/*
 * Prints PDF files from a document job through the Java print service chosen in connect, and
 * reports printer state from the Windows spooler. connect fills printService, which printDocument
 * and readDeviceState both read, so it has to run first. While it is null, the state is -1. Each
 * printed file lowers the counter shared through the base class by pages times copies. On hosts
 * other than Windows the state is 0 once a service exists, with no status query.
 */
package ru.torteza.hdw.dev.printer.document.ipp;

import com.sun.jna.platform.win32.Winspool;
import com.sun.jna.platform.win32.WinspoolUtil;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import org.apache.commons.codec.binary.Base64InputStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.printing.PDFPageable;
import org.slf4j.Logger;

import ru.ralriro.model.hardware.DeviceInfo;
import ru.ralriro.model.hardware.DeviceState;
import ru.torteza.hdw.dev.printer.document.AbstractDocumentPrinter;
import ru.torteza.hdw.dev.printer.document.DocPrinterState;
import ru.torteza.hdw.dev.printer.document.DocumentFile;
import ru.torteza.hdw.dev.printer.document.DocumentJob;
import ru.torteza.hdw.dev.printer.document.DocumentPrinterException;

public class IppDocumentPrinter extends AbstractDocumentPrinter {

	private final String printerName;
	/**
	 * Set once in the constructor from os.name; only when true is the Winspool status API called.
	 */
	private final boolean isWindows;

	private PrintService printService;
	/**
	 * Last Winspool status that was logged; it starts at -1 so that the first real status read is
	 * logged.
	 */
	private int lastStatus;

	public IppDocumentPrinter(final String printerName, final File counterFile, final Logger log) {
		super("ipp", counterFile, log);
		this.printerName = printerName;
		this.lastStatus = -1;
		this.isWindows = System.getProperty("os.name").toLowerCase(Locale.US).contains("windows");
	}

	@Override
	protected void printDocument(final DocumentJob job) throws DocumentPrinterException {
		// Files are handled one at a time and independently: a wrong mime-type or a failure on one
		// file reports a problem and moves on to the next file.
		for (final DocumentFile file : job.getDocuments()) {
			logger.info("Print: file={}, encoding={}", file.getFile(), file.getEncoding());
			if (!"application/pdf".equals(file.getMimeType())) {
				logger.error("Wrong mime-type, skip");
				notifyProblem("Wrong mime-type: " + file.getMimeType());
				continue;
			}
			try {
				// try-with-resources closes the PDDocument and the underlying stream after print()
				// returns or throws.
				try (final InputStream inputStream = openStream(file.getFile(), file.getEncoding());
						final PDDocument document = PDDocument.load(inputStream)) {
					logger.info("Count of pages: {}", document.getNumberOfPages());
					final PrinterJob printerJob = PrinterJob.getPrinterJob();
					printerJob.setPrintService(printService);
					printerJob.setPageable(new PDFPageable(document));
					printerJob.setCopies(file.getNumberOfCopies());
					printerJob.print();
					// Reached only when print() returned without an exception. For example, a
					// 3-page file with 2 copies lowers the counter by 6.
					final int total = document.getNumberOfPages() * file.getNumberOfCopies();
					logger.info("Reduce count on {} papers", total);
					counter.decrementCount(total);
					logger.info("Job successfully added");
				}
			}
			catch (final IOException | PrinterException ex) {
				logger.error("Error on print doc", ex);
				notifyProblemOnce(ex.getMessage());
			}
		}
	}

	@Override
	protected void connect() {
		logger.info("Try to init printer");
		// The last service whose name matches wins. A service kept from an earlier call stays
		// selected when no name matches, so the default lookup below runs only while printService
		// is still null.
		for (final PrintService ps : PrintServiceLookup.lookupPrintServices(null, null)) {
			logger.info("    {}", ps.getName());
			if (ps.getName().equals(printerName)) {
				logger.info("    Printer found!");
				printService = ps;
			}
		}
		if (printService == null) {
			logger.info("Use default print service");
			printService = PrintServiceLookup.lookupDefaultPrintService();
		}
		if (printService == null) {
			logger.error("Print service is not exist");
		}
		else {
			// Records the configured printerName, even when the default service was picked
			// instead.
			updateInfo(new DeviceInfo.DeviceInfoBuilder(getDeviceId().getDeviceClass(), getDeviceId().getType())
				.withInfo("ipp://" + printerName).withDriver("1.0.0").build());
		}
	}

	@Override
	protected DeviceState readDeviceState() {
		if (printService == null) {
			return new DocPrinterState(-1);
		}
		if (!isWindows) {
			return new DocPrinterState(0);
		}
		// Looks the printer up by the selected service's name rather than printerName, so the
		// default-service fallback is queried correctly.
		final Winspool.PRINTER_INFO_2 printerInfo = WinspoolUtil.getPrinterInfo2(printService.getName());
		if (printerInfo == null) {
			return new DocPrinterState(-2);
		}
		final int currentStatus = printerInfo.Status;
		if (currentStatus != lastStatus) {
			logger.info("Winspool status has changed: {}", currentStatus);
			lastStatus = currentStatus;
		}
		return new DocPrinterState(mapStatus(currentStatus), mapFlags(currentStatus));
	}

	/**
	 * Branches are tested in order and the first match wins. Status 24 (paper out 16 plus jam 8)
	 * maps to 1, and status 130 (offline 128 plus error 2) maps to -7. A status with none of these
	 * bits maps to 0.
	 */
	private int mapStatus(final int status) {
		int result = 0;
		// Winspool flags: error, paused, door open, out of memory
		if (hasFlag(status, 2) ||
				hasFlag(status, 1) ||
				hasFlag(status, 4194304) ||
				hasFlag(status, 2097152)) {
			result = -7;
		}
		// paper out
		else if (hasFlag(status, 16)) {
			result = 1;
		}
		// paper jam
		else if (hasFlag(status, 8)) {
			result = -5;
		}
		// offline
		else if (hasFlag(status, 128)) {
			result = -2;
		}
		return result;
	}

	/**
	 * Only the toner-low bit is carried over, and it becomes bit value 1 of the result. Every
	 * other status bit yields 0.
	 */
	private int mapFlags(final int status) {
		int result = 0;
		// Winspool flag: toner low
		if (hasFlag(status, 131072)) {
			result |= 1;
		}
		return result;
	}

	/**
	 * Only the exact encoding "base64" wraps the file in a decoding stream; any other value, null
	 * included, reads the raw bytes. A missing file surfaces as an IOException in printDocument.
	 */
	private InputStream openStream(final File file, final String encoding) throws FileNotFoundException {
		final InputStream inputStream = new FileInputStream(file);
		if ("base64".equals(encoding)) {
			logger.info("Return base 64 stream");
			return new Base64InputStream(inputStream);
		}
		logger.info("Return standard stream");
		return inputStream;
	}

	/**
	 * True when the AND of status and flag is positive, which for these single-bit flags means the
	 * bit is set.
	 */
	private boolean hasFlag(final int status, final int flag) {
		return (status & flag) > 0;
	}
}
