/*
 * Renders a string as a PNG barcode image (QR, PDF417, DataMatrix or Code 128) using ZXing
 * encoders. Each public method logs the request and creates missing parent directories. It then
 * reads integer options through readIntParam, which clamps them, encodes into a BitMatrix and
 * writes that to the given file. DataMatrix and Code 128 output first passes through scaleImage,
 * which enlarges small results by a whole-number factor. Every failure inside the encode and write
 * step, runtime errors included, is rethrown as BarcodeException naming the output path.
 */
package ru.torteza.hdw.dev.printer.pos.img;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.pdf417.PDF417Writer;
import com.google.zxing.pdf417.encoder.Dimensions;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BarcodeWriter {

	private final static Logger log = LoggerFactory.getLogger(BarcodeWriter.class);

	/**
	 * The class has only static methods, and the private constructor stops instantiation.
	 */
	private BarcodeWriter() {
	}

	public static void writeQrCode(File file, String value, Map<String, String> options) throws BarcodeException {
		log.info("Generate QR, value: " + value + ", path: " + file.getAbsolutePath());
		ensureParentDir(file);
		try {
			Map<EncodeHintType, Object> hints = new HashMap<>();
			// ZXing offers levels L, M, Q and H, and L, the lowest, leaves the most room for data.
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
			// Margin is in modules, clamped to 0..25 with default 0; size is the side of a square
			// in pixels, clamped to 100..500, so "size"="800" gives 500.
			int margin = readIntParam(options, "margin", 0, 0, 25);
			hints.put(EncodeHintType.MARGIN, margin);
			int size = readIntParam(options, "size", 256, 100, 500);
			QRCodeWriter qrWriter = new QRCodeWriter();
			BitMatrix matrix = qrWriter.encode(value, BarcodeFormat.QR_CODE, size, size, hints);
			MatrixToImageWriter.writeToPath(matrix, "png", file.toPath());
		} catch (Throwable ex) {
			throw new BarcodeException("Error on generate barcode on path: " + file.getAbsolutePath(), ex);
		}
	}

	public static void writePdf417(File file, String value, Map<String, String> options) throws BarcodeException {
		log.info("Generate PDF417, value: " + value + ", path: " + file.getAbsolutePath());
		ensureParentDir(file);
		try {
			PDF417Writer pdf417Writer = new PDF417Writer();
			Map<EncodeHintType, Object> hints = new HashMap<>();
			hints.put(EncodeHintType.MARGIN, readIntParam(options, "margin", 0, 0, 25));
			int minCols = readIntParam(options, "min-cols", 1, 1, 100);
			// maxCols is read after minCols because minCols is its lower bound: min-cols=40 with
			// max-cols=10 gives maxCols 40. Rows follow the same rule, with a default minimum of
			// 25.
			int maxCols = readIntParam(options, "max-cols", 100, minCols, 100);
			int minRows = readIntParam(options, "min-rows", 25, 1, 100);
			int maxRows = readIntParam(options, "max-rows", 100, minRows, 100);
			hints.put(EncodeHintType.PDF417_DIMENSIONS, new Dimensions(minCols, maxCols, minRows, maxRows));
			BitMatrix matrix = pdf417Writer.encode(value, BarcodeFormat.PDF_417, 2, 1, hints);
			MatrixToImageWriter.writeToPath(matrix, "png", file.toPath());

		} catch (Throwable ex) {
			throw new BarcodeException("Error on generate barcode on path: " + file.getAbsolutePath(), ex);
		}
	}

	public static void writeDataMatrix(File file, String value, Map<String, String> options) throws BarcodeException {
		log.info("Generate DataMatrix, value: " + value + ", path: " + file.getAbsolutePath());
		ensureParentDir(file);

		try {
			DataMatrixWriter writer = new DataMatrixWriter();
			// The same size is both the requested encode size and the limit scaleImage uses to
			// pick its factor.
			int size = readIntParam(options, "size", 256, 100, 500);
			BitMatrix matrix = writer.encode(value, BarcodeFormat.DATA_MATRIX, size, size);
			BufferedImage img = scaleImage(MatrixToImageWriter.toBufferedImage(matrix), size);
			ImageIO.write(img, "png", file);
		} catch (Throwable ex) {
			throw new BarcodeException("Error on generate barcode on path: " + file.getAbsolutePath(), ex);
		}

	}

	public static void writeCode128(File file, String value, Map<String, String> options) throws BarcodeException {
		log.info("Generate code128, value: " + value + ", path: " + file.getAbsolutePath());
		ensureParentDir(file);
		try {
			// The size option bounds the width here; the height asked of the encoder is fixed at
			// 80.
			int maxWidth = readIntParam(options, "size", 256, 100, 500);
			Code128Writer writer = new Code128Writer();
			BitMatrix matrix = writer.encode(value, BarcodeFormat.CODE_128, maxWidth, 80);
			BufferedImage img = scaleImage(MatrixToImageWriter.toBufferedImage(matrix), maxWidth);
			ImageIO.write(img, "png", file);
		} catch (Throwable ex) {
			throw new BarcodeException("Error on generate barcode on path: " + file.getAbsolutePath(), ex);
		}

	}

	// Enlarges images narrower than half of maxWidth by an integer factor
	private static BufferedImage scaleImage(BufferedImage src, int maxWidth) {
		// A width of exactly half still scales. With maxWidth 256, width 128 gives k=2 and 256
		// pixels, width 40 gives k=6 and 240 pixels, and width 129 is returned as is.
		if (src.getWidth() > maxWidth / 2) {
			return src;
		}
		int k = maxWidth / src.getWidth();
		int w = src.getWidth() * k;
		int h = src.getHeight() * k;
		Image img = src.getScaledInstance(w, h, Image.SCALE_DEFAULT);
		// The scaled Image is redrawn into a new ARGB BufferedImage so that ImageIO.write gets a
		// BufferedImage.
		BufferedImage scaledImg = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);
		Graphics graphics = scaledImg.getGraphics();
		graphics.drawImage(img, 0, 0, null);
		graphics.dispose();
		return scaledImg;
	}

	/**
	 * Returns def unless the value is all ASCII digits, so "-5", "+5", " 5" and "" fall back to
	 * def, which is not clamped. Otherwise the value is clamped into min..max. A digit string
	 * beyond int range makes parseInt throw NumberFormatException.
	 */
	private static int readIntParam(Map<String, String> options, String key, int def, int min, int max) {
		String value = options.get(key);
		if (value == null || !value.matches("\\d+")) {
			return def;
		}
		int result = Integer.parseInt(value);
		if (result < min) {
			result = min;
		} else if (result > max) {
			result = max;
		}
		return result;
	}

	private static void ensureParentDir(File file) {
		File dir = file.getParentFile();
		// A bare file name has no parent, so nothing is created; mkdirs creates every missing
		// level.
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
	}
}
