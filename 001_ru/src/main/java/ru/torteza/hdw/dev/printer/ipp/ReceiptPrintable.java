/*
 * Renders receipt text onto one printed page, reading it line by line. Lines starting with @
 * directives (font size, alignment, logo, QR, barcode) and lines made of one of two marker
 * characters (rules) act as commands. Other lines are padded, split to characters per line and
 * drawn at a running y. The 8-point header measurements fix the line width that makeParams uses as
 * its bound for other sizes, so defaultParams has to run before makeParams, and print does this on
 * every call. Only page index 0 exists, so content below the page height does not continue onto
 * another page.
 */
package ru.torteza.hdw.dev.printer.ipp;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.print.PrintService;

import org.slf4j.Logger;

import ru.torteza.hdw.dev.printer.PrinterUtils;

class ReceiptPrintable implements Printable {

	private final PrintService printService;
	private final String text;
	private final PrintOptions options;
	private final int width;
	private final Logger log;

	/**
	 * Reset at the start of each page-0 call. Its line width bounds every later font size.
	 */
	private LineParams headerParams;
	/**
	 * Starts as the header measurements and changes with the font-size directives.
	 */
	private LineParams currentParams;

	public ReceiptPrintable(PrintService printService, String text, PrintOptions options, int width, Logger log) {
		this.printService = printService;
		this.text = text;
		this.options = options;
		this.width = width;
		this.log = log;
	}

	@Override
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
		log.info("Process page: {}", pageIndex);
		// The print system may call this method more than once for page 0. y, alignment and both
		// params are reinitialised each time, so the output repeats identically.
		if (pageIndex == 0) {
			log.info("Get graphics 2d");
			Graphics2D g2d = (Graphics2D) graphics;
			g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
			g2d.setColor(Color.black);

			GraphicsConfiguration config = g2d.getDeviceConfiguration();
			log.info("Bounds: {}", config.getBounds());

			log.info("Draw");
			// drawString treats y as the baseline, so the first line's baseline sits 10 units
			// below the imageable top.
			int y = 10;
			headerParams = defaultParams(g2d);
			log.info("Line params: {}", headerParams);
			currentParams = headerParams;
			int aligment = 0;
			// Splits on CRLF, LF or CR. String.split drops trailing empty strings, so trailing
			// blank lines add no space.
			for (final String line : text.split("(\r\n)|\n|\r")) {
				// Besides resetting the measurements, this sets the Graphics font back to 8 point,
				// which the following text uses.
				if (line.startsWith("@base-font-size")) {
					log.info("Set base font size");
					currentParams = defaultParams(g2d);
				} else if (line.startsWith("@font-size ")) {
					final String sizeText = line.substring("@font-size ".length()).trim();
					try {
						final int fontSize = Integer.parseInt(sizeText);
						// A size out of range, or one that is not a number, leaves the current
						// font unchanged.
						if (fontSize < 8 || fontSize > 32) {
							log.info("Font size must be in range 8..32, skip");
						} else {
							currentParams = makeParams(g2d, fontSize);
							log.info("Line params: {}", currentParams);
						}
					} catch (NumberFormatException ex) {
						log.info("Can't parse size, skip");
					}
				} else if ("\u268b".equals(line)) {
					g2d.drawString(repeatChar('-', currentParams.getSymbolsPerLine()), 0, y);
					y += currentParams.getLineHeight();
				} else if ("\u268c".equals(line)) {
					g2d.drawString(repeatChar('=', currentParams.getSymbolsPerLine()), 0, y);
					y += currentParams.getLineHeight();
				} else if (line.startsWith("@logo ")) {
					final String logoFileName = line.substring("@logo ".length()).trim();
					final File logoFile = PrinterUtils.logoFile(logoFileName);
					log.info("Logo path: {}, exist={}", logoFile.getAbsolutePath(), logoFile.canRead());
					// A missing or unreadable logo is skipped with no space added.
					if (logoFile.canRead()) {
						try {
							final BufferedImage image = ImageIO.read(logoFile);
							if (image != null) {
								// Centred on the line width; an image wider than the line gets a
								// negative x.
								g2d.drawImage(image, (currentParams.getLineWidth() - image.getWidth()) / 2, y, null);
								y += image.getHeight() + currentParams.getLineHeight();
							} else {
								log.info("Can't parse image, skip");
							}
						} catch (IOException ex) {
							log.info("Can't parse image, skip");
						}
					}
				} else if (line.startsWith("@qr ")) {
					final String qrData = line.substring("@qr ".length()).trim();
					log.info("Print QR='{}'", qrData);
					if (!qrData.isEmpty()) {
						final BufferedImage image = BarcodeImages
								.createQrCode(qrData, currentParams.getLineWidth(), log);
						if (image != null) {
							g2d.drawImage(image, (currentParams.getLineWidth() - image.getWidth()) / 2, y, null);
							y += image.getHeight() + currentParams.getLineHeight();
						}
					}
				} else if (line.startsWith("@barcode ")) {
					final String barcodeData = line.substring("@barcode ".length()).trim();
					log.info("Print barcode='{}'", barcodeData);
					if (!barcodeData.isEmpty()) {
						final BufferedImage image = BarcodeImages
								.createBarcode(barcodeData, currentParams.getLineHeight() * 3, log);
						if (image != null) {
							g2d.drawImage(image, (currentParams.getLineWidth() - image.getWidth()) / 2, y, null);
							y += image.getHeight() + currentParams.getLineHeight();
						}
					}
				} else if ("@left".equals(line.trim())) {
					aligment = 0;
				} else if ("@center".equals(line.trim())) {
					aligment = 1;
				} else if ("@right".equals(line.trim())) {
					aligment = 2;
				} else if (!line.trim().isEmpty()) {
					// Markers are expanded first, then the line is cut into chunks. With 45
					// characters and 40 per line this gives chunks of 40 and 5.
					final String preparedLine = wrapText(line, currentParams.getSymbolsPerLine());
					for (int i = 0; i < preparedLine.length() / currentParams.getSymbolsPerLine() + (
							preparedLine.length() % currentParams.getSymbolsPerLine() == 0 ? 0 : 1); i++) {
						final String lineString = preparedLine.substring(i * currentParams.getSymbolsPerLine(),
								Math.min(preparedLine.length(), (i + 1) * currentParams.getSymbolsPerLine()));
						if (aligment == 0) {
							g2d.drawString(lineString, 0, y);
						} else if (aligment == 1) {
							// Centring uses the pixel width measured with the current font, not
							// the character count.
							g2d.drawString(lineString,
									(currentParams.getLineWidth() - g2d.getFontMetrics().stringWidth(lineString)) / 2,
									y);
						} else {
							g2d.drawString(lineString,
									currentParams.getLineWidth() - g2d.getFontMetrics().stringWidth(lineString), y);
						}
						y += currentParams.getLineHeight();
					}
				} else {
					// A blank line advances y by one line height.
					y += currentParams.getLineHeight();
				}
			}

			log.info("Done!");

			return (PAGE_EXISTS);
		} else {
			log.info("No such page");
			return (NO_SUCH_PAGE);
		}
	}

	/**
	 * Also sets the Graphics font. The loop increases the count while its digit sample stays
	 * narrower than the header width, stopping after 40. If 24 digits fit and 25 do not, it stops
	 * at 25 and stores 24. The line height is the font height minus 2.
	 */
	private LineParams makeParams(Graphics2D g2d, final int fontSize) {
		g2d.setFont(new Font(Font.MONOSPACED, Font.BOLD, fontSize));
		final FontMetrics metrics = g2d.getFontMetrics();
		int symbolPerLine = 1;
		while (symbolPerLine <= 40 &&
				metrics.stringWidth(numberSequence(symbolPerLine)) < headerParams.getLineWidth()) {
			symbolPerLine++;
		}
		return new LineParams(fontSize, metrics.charWidth('1'), symbolPerLine - 1,
				metrics.stringWidth(numberSequence(symbolPerLine - 1)), metrics.getHeight() - 2);
	}

	/**
	 * Also sets the Graphics font. 40 characters at 8 point define the layout width, measured from
	 * 40 digits.
	 */
	private LineParams defaultParams(Graphics2D g2d) {
		g2d.setFont(new Font(Font.MONOSPACED, Font.BOLD, 8));
		final FontMetrics metrics = g2d.getFontMetrics();

		final int symbolPerLine = 40;
		final int width = metrics.stringWidth(numberSequence(symbolPerLine));
		return new LineParams(8, metrics.charWidth('1'), symbolPerLine, width,
				metrics.getHeight() - 2);
	}

	/**
	 * Cycles through the digits as a width sample, for example 12 gives "012345678901".
	 */
	private static String numberSequence(int width) {
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < width; i++) {
			sb.append((i % 10) + "");
		}
		return sb.toString();
	}

	/**
	 * A count of 0 or less gives an empty string.
	 */
	static String repeatChar(char ch, int count) {
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append(ch);
		}
		return sb.toString();
	}

	/**
	 * Turns ↔ markers into spaces that pad the line to maxLineLen. A line with no marker is
	 * returned as is. If the line is already that long, each marker becomes one space. With 2
	 * markers, "a↔b↔c" and max 10: needSpaces is 7 and the rounded-up share is 4, so the markers
	 * become 4 and 3 spaces, giving length 10. Later markers may get fewer spaces, or none.
	 */
	static String wrapText(String line, int maxLineLen) {
		if (!line.contains("↔")) {
			return line;
		}
		if (line.length() >= maxLineLen) {
			return line.replaceAll("↔", " ");
		}
		int count = 0;
		for (int i = 0; i < line.length(); i++) {
			if (line.charAt(i) == '↔') {
				count++;
			}
		}
		if (count == 1) {
			return line.replace("↔", repeatChar(' ', maxLineLen - line.length() + 1));
		}
		int needSpaces = maxLineLen - line.length() + count;
		int spacesPerWrap = needSpaces / count + (needSpaces % count == 0 ? 0 : 1);
		for (int i = 0; i < count; i++) {
			line = line.replaceFirst("↔", repeatChar(' ', Math.min(needSpaces, spacesPerWrap)));
			needSpaces -= spacesPerWrap;
		}
		return line;
	}

	@Override
	public String toString() {
		return "DefaultIppPrintable{"
				+ '}';
	}
}
