/*
 * Renders a text value as a QR, PDF417 or DataMatrix barcode PNG using ZXing. Each format has two
 * methods: one writes to a file the caller gives, and one writes to a new temporary file and
 * returns it. Settings come from a string map through getParam, which falls back to defaults and
 * clamps values into fixed ranges. Every failure inside the try blocks, including runtime errors,
 * reaches the caller as BarcodeException. DataMatrix output also passes through getScaled, which
 * enlarges narrow matrices.
 */
package ru.torteza.hdw.dev.printer.pos.img;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.google.zxing.pdf417.PDF417Writer;
import com.google.zxing.pdf417.encoder.Dimensions;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

public class BarcodeGenerator {

  private static final Logger log = Logger.getLogger(BarcodeGenerator.class);

  private BarcodeGenerator() {
  }

  /**
   * Writes a square QR image. 'margin' is clamped to 0..25 (default 0) and 'size' to 100..500
   * (default 256): size=1000 becomes 500 and size=abc falls back to 256. A null params map fails
   * inside getParam and is wrapped like any other error.
   */
  public static void generateQRCode(File path, String value, Map<String, String> params) throws BarcodeException {
    log.info("Generate QR, value: " + value+", path: "+path.getAbsolutePath());
    try {
      Map<EncodeHintType, Object> hintMap = new HashMap<>();
      // Level L is the lowest error correction level, so the symbol has the most room for data.
      hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
      hintMap.put(EncodeHintType.MARGIN, getParam(params, "margin", 0, 0, 25));

      int size = getParam(params, "size", 256, 100, 500);

      QRCodeWriter qrCodeWriter = new QRCodeWriter();
      BitMatrix biteMatrix = qrCodeWriter.encode(value, BarcodeFormat.QR_CODE, size, size, hintMap);
      MatrixToImageWriter.writeToPath(biteMatrix, "png", path.toPath());
    } catch (Throwable ex) {
      throw new BarcodeException("Error on generate barcode on path: "+path.getAbsolutePath(), ex);
    }
  }

  /**
   * Creates a fresh "slbarcode*.png" temp file and returns it. Nothing here deletes it on success,
   * so the caller owns the file and its cleanup.
   */
  public static File generateQRCode(String value, Map<String, String> params) throws BarcodeException {
    Path p = null;
    try {
      p = Files.createTempFile("slbarcode", ".png");
      log.info("Generate QR, value: " + value+", path: "+p);
      Map<EncodeHintType, Object> hintMap = new HashMap<>();
      hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
      hintMap.put(EncodeHintType.MARGIN, getParam(params, "margin", 0, 0, 25));

      int size = getParam(params, "size", 256, 100, 500);

      QRCodeWriter qrCodeWriter = new QRCodeWriter();
      BitMatrix biteMatrix = qrCodeWriter.encode(value, BarcodeFormat.QR_CODE, size, size, hintMap);
      MatrixToImageWriter.writeToPath(biteMatrix, "png", p);
      return p.toFile();
    } catch (Throwable ex) {
      // p is still null only when createTempFile itself failed; otherwise this tries to remove the
      // partly written file so a failed call leaves nothing behind.
      if (p != null) p.toFile().delete();
      throw new BarcodeException("Error on generate barcode", ex);
    }
  }

  /**
   * Constrains the PDF417 symbol through a Dimensions hint: columns 1..100 (default 1..100), rows
   * 1..100 (default 25..100), plus the same margin rule as QR.
   */
  public static void generatePDF417(File path, String value, Map<String, String> params) throws BarcodeException {
    log.info("Generate PDF417, value: " + value+", path: "+path.getAbsolutePath() );
    try {
      PDF417Writer dF417Writer = new PDF417Writer();
      Map<EncodeHintType, Object> hintMap = new HashMap<>();
      hintMap.put(EncodeHintType.MARGIN, getParam(params, "margin", 0, 0, 25));
      int min_cols = getParam(params, "min-cols", 1, 1, 100);
      // The lower bound of max_cols is min_cols, so the range cannot invert: min-cols=40 with
      // max-cols=10 gives 40..40. max_rows follows the same rule.
      int max_cols = getParam(params, "max-cols", 100, min_cols, 100);
      int min_rows = getParam(params, "min-rows", 25, 1, 100);
      int max_rows = getParam(params, "max-rows", 100, min_rows, 100);
      hintMap.put(EncodeHintType.PDF417_DIMENSIONS, new Dimensions(min_cols, max_cols, min_rows, max_rows));

      BitMatrix biteMatrix = dF417Writer.encode(value, BarcodeFormat.PDF_417, 2, 1, hintMap);
      MatrixToImageWriter.writeToPath(biteMatrix, "png", path.toPath());
    } catch (Throwable ex) {
      throw new BarcodeException("Error on generate barcode on path: "+path.getAbsolutePath(), ex);
    }
  }

  public static File generatePDF417(String value, Map<String, String> params) throws BarcodeException {
    Path p = null;
    try {
      p = Files.createTempFile("slbarcode", ".png");
      log.info("Generate QR, value: " + value+", path: "+p);

      PDF417Writer dF417Writer = new PDF417Writer();
      Map<EncodeHintType, Object> hintMap = new HashMap<>();
      hintMap.put(EncodeHintType.MARGIN, getParam(params, "margin", 0, 0, 25));
      int min_cols = getParam(params, "min-cols", 1, 1, 100);
      int max_cols = getParam(params, "max-cols", 100, min_cols, 100);
      int min_rows = getParam(params, "min-rows", 25, 1, 100);
      int max_rows = getParam(params, "max-rows", 100, min_rows, 100);
      hintMap.put(EncodeHintType.PDF417_DIMENSIONS, new Dimensions(min_cols, max_cols, min_rows, max_rows));

      BitMatrix biteMatrix = dF417Writer.encode(value, BarcodeFormat.PDF_417, 2, 1, hintMap);

      MatrixToImageWriter.writeToPath(biteMatrix, "png", p);
      return p.toFile();
    } catch (Throwable ex) {
      if (p != null) p.toFile().delete();
      throw new BarcodeException("Error on generate barcode", ex);
    }
  }

  /**
   * Only 'size' is read here; no hint map is built, so a 'margin' entry has no effect on
   * DataMatrix output.
   */
  public static void generateDataMatrix(File path, String value, Map<String, String> params) throws BarcodeException {
    log.info("Generate DataMatrix, value: " + value+", path: "+path.getAbsolutePath());
    try {
      DataMatrixWriter writer = new DataMatrixWriter();
      int size = getParam(params, "size", 256, 100, 500);

      BitMatrix biteMatrix = writer.encode(value, BarcodeFormat.DATA_MATRIX, size, size);
      // getScaled receives the same size as its limit, so the final image grows only when the
      // encoded matrix is at most half that width.
      BufferedImage bi = getScaled(MatrixToImageWriter.toBufferedImage(biteMatrix), size);
      ImageIO.write(bi, "png", path);
    } catch (Throwable ex) {
      throw new BarcodeException("Error on generate barcode on path: "+path.getAbsolutePath(), ex);
    }
  }

  public static File generateDataMatrix(String value, Map<String, String> params) throws BarcodeException {
    Path p = null;
    try {
      p = Files.createTempFile("slbarcode", ".png");
      log.info("Generate DataMatrix, value: " + value+", path: "+p);
      DataMatrixWriter writer = new DataMatrixWriter();

      int size = getParam(params, "size", 256, 100, 500);


      BitMatrix biteMatrix = writer.encode(value, BarcodeFormat.DATA_MATRIX, size, size);

      BufferedImage bi = getScaled(MatrixToImageWriter.toBufferedImage(biteMatrix), size);
      ImageIO.write(bi, "png", p.toFile());
      return p.toFile();
    } catch (Throwable ex) {
      if (p != null) p.toFile().delete();
      throw new BarcodeException("Error on generate barcode", ex);
    }
  }

  // Enlarges small images by a whole-number factor so they fill up to max pixels
  private static BufferedImage getScaled(BufferedImage bi, int max) {
    // When the width exceeds max/2, max/width is below 2, so the whole-number factor would be 1,
    // or 0 if the width exceeds max; the image is returned unchanged.
    if (bi.getWidth() > max / 2) return bi;
    // Example: max 256 and width 22 give scale 11, so the result is 242 px wide.
    int scale = max / bi.getWidth();
    Image i = bi.getScaledInstance(bi.getWidth() * scale, bi.getHeight() * scale, Image.SCALE_DEFAULT);
    // Redraws the scaled Image into an ARGB BufferedImage, because getScaledInstance returns a
    // plain Image while the callers write a BufferedImage.
    BufferedImage res = new BufferedImage(i.getWidth(null), i.getHeight(null), BufferedImage.TYPE_INT_ARGB);
    Graphics g = res.getGraphics();
    g.drawImage(i, 0, 0, null);
    g.dispose();
    return res;
  }

  /**
   * Returns def for a missing value or any value that is not all digits, so "-5" or " 7" gives
   * def, not min. Other values are clamped to min..max.
   */
  private static int getParam(Map<String, String> params, String name, int def, int min, int max) {
    String val = params.get(name);
    if (val == null || !val.matches("\\d+")) return def;
    // A digit string beyond int range, such as "99999999999", passes the regex, and parseInt then
    // throws NumberFormatException.
    int res = Integer.parseInt(val);
    if (res < min) return min;
    if (res > max) return max;
    return res;
  }
}
