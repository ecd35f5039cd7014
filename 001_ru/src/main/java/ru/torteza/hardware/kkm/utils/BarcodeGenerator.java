/*
 * Renders text as a single-row Code 128 bitmap: ZXing encodes the text into a bit matrix, narrow
 * images are stretched to double width, and the first pixel row is packed into bytes with one bit
 * per pixel, most significant bit first.
 */
package ru.torteza.hardware.kkm.utils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

public final class BarcodeGenerator {

    public static enum Type {
        CODE128;
    }

    public static final byte[] generate(Type type, String data) throws BarcodeException {

        if (type == null) throw new IllegalArgumentException("Type is null");
        if (data == null) throw new IllegalArgumentException("Data is null");

        data = data.trim();

        // Blank or whitespace-only data gives an empty array rather than an exception.
        if (data.isEmpty()) return new byte[0];

        switch (type) {
            case CODE128:
                Code128Writer writer = new Code128Writer();
                // Asks for width 50 and height 1; the writer may return a wider matrix when the
                // symbol needs more room.
                BitMatrix encode = writer.encode(data, BarcodeFormat.CODE_128, 50, 1, null);
                BufferedImage img = MatrixToImageWriter.toBufferedImage(encode);
                // Images under 200 pixels wide get twice the width at the same height, so 150
                // pixels become 300.
                if (img.getWidth() < 200) {
                    Image scale = img.getScaledInstance(img.getWidth() * 2, img.getHeight(), Image.SCALE_DEFAULT);
                    BufferedImage dimg = new BufferedImage(scale.getWidth(null), scale.getHeight(null), BufferedImage.TYPE_INT_ARGB);
                    Graphics g2d = dimg.getGraphics();
                    g2d.drawImage(scale, 0, 0, null);
                    g2d.dispose();
                    img = dimg;
                }

                // Rounds up to whole bytes: 300 pixels fill 37 bytes and leave 4 pixels for one
                // more, 38 in all.
                byte bitmap[] = new byte[img.getWidth() / 8 + (img.getWidth() % 8 == 0 ? 0 : 1)];
                for (int i = 0; i < img.getWidth(); i++) {
                    int px = img.getRGB(i, 0);
                    // A pixel counts as a bar when its RGB part is black, whatever its alpha.
                    boolean isSet = (px & 0x00ffffff) == 0;
                    // Pixel i sets bit 7 - i%8 of byte i/8; pixel 10 sets 0x20 in byte 1.
                    if (isSet)
                        bitmap[i / 8] |= 0x80 >> (i % 8);
                }
                return bitmap;
            default:
                throw new BarcodeException("Wrong barcode type: " + type);
        }
    }

}
