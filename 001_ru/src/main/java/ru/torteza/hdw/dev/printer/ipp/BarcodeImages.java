/*
 * Builds barcode images with ZXing for receipt rendering. QR codes use low error correction and no
 * margin, and they are enlarged when the line is much wider than they are. Code 128 barcodes are
 * built at a given height. createQrCode logs encoding failures and returns null, while
 * createBarcode does not catch encoder exceptions.
 */
package ru.torteza.hdw.dev.printer.ipp;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.HashMap;

import org.slf4j.Logger;

public final class BarcodeImages {

	public static BufferedImage createQrCode(String qrData, final int lineWidth, final Logger log) {
		try {
			final HashMap<EncodeHintType, Object> encodeHints = new HashMap<>();
			encodeHints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
			encodeHints.put(EncodeHintType.MARGIN, 0);
			// Requesting width and height 0 yields the smallest matrix, one pixel per module.
			final BitMatrix matrix = new QRCodeWriter()
					.encode(qrData, BarcodeFormat.QR_CODE, 0, 0, encodeHints);
			BufferedImage image = MatrixToImageWriter.toBufferedImage(matrix);
			log.info("Barcode width: {}, line width: {}", image.getWidth(), lineWidth);
			// Integer thresholds: with lineWidth 400, an image under 25 px is scaled ×4, one under
			// 50 px is scaled ×2, and a wider one is left as is.
			if (image.getWidth() < lineWidth / 16) {
				image = scaleImage(image, 4, log);
			} else if (image.getWidth() < lineWidth / 8) {
				image = scaleImage(image, 2, log);
			}
			return image;
		} catch (WriterException writerException) {
			log.error("Can't create QR-code", writerException);
		}
		return null;
	}

	public static BufferedImage createBarcode(String barcodeData, final int height, final Logger log) {
		final Code128Writer writer = new Code128Writer();
		// Width 10 acts only as a minimum, since the encoder widens the matrix to fit the code.
		// The height sets the bar length.
		final BitMatrix matrix = writer.encode(barcodeData, BarcodeFormat.CODE_128, 10, height, null);
		return MatrixToImageWriter.toBufferedImage(matrix);
	}

	/**
	 * getScaledInstance returns a plain Image, so it is drawn into a new ARGB BufferedImage to
	 * give callers a BufferedImage with its sizes.
	 */
	private static BufferedImage scaleImage(final BufferedImage image, final int scale, final Logger log) {
		log.info("Scale: {}", scale);
		final Image scaledImage = image.getScaledInstance(image.getWidth() * scale, image.getHeight() * scale,
				Image.SCALE_DEFAULT);
		final BufferedImage result = new BufferedImage(scaledImage.getWidth(null), scaledImage.getHeight(null),
				BufferedImage.TYPE_INT_ARGB);
		final Graphics g = result.getGraphics();
		g.drawImage(scaledImage, 0, 0, null);
		g.dispose();
		return result;
	}
}
