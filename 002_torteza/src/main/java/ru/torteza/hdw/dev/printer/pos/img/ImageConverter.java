/*
 * Converts an image file into a 1-bit PrnImage bitmap in one of four byte layouts. Each method
 * loads the file through readImage, pads the width up to a multiple of 8 and the height up to a
 * multiple of 8 or 24, then sets one bit for every pixel whose getGray value is below 150. The
 * layouts differ only in how a pixel coordinate maps to a byte index and bit.
 */
package ru.torteza.hdw.dev.printer.pos.img;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import ru.torteza.hdw.dev.printer.pos.WrongImageException;

class ImageConverter {
    private ImageConverter() {
    }

    public static PrnImage readImage1b2a8dot(File path, Options options) throws WrongImageException, IOException {
        BufferedImage bi = readImage(path);
        PrnImage pi = new PrnImage();
        // Padding example: width 100 gives 100%8 = 4, so the padded width is 104.
        pi.setWidth(bi.getWidth()+(bi.getWidth()%8==0?0:8-bi.getWidth()%8));
        pi.setHeight(bi.getHeight()+(bi.getHeight()%8==0?0:8-bi.getHeight()%8));
        System.out.println("WxH=" + pi.getWidth() + "x" + pi.getHeight());

        // Both sides are multiples of 8, so width*height/8 gives exactly one bit per pixel.
        byte[] data = new byte[pi.getWidth() * pi.getHeight() / 8];
        for (int i = 0; i < pi.getWidth(); i++) {
            for (int j = 0; j < pi.getHeight(); j++) {
                int avgColor = getGray(i, j, bi);
                if (avgColor < 150) {
                    // Uses bands of 8 rows with one byte per column and the top row in bit 7.
                    // Pixel (3,10) with W=104 lands in byte 104+3 = 107 at bit 5 (0x20).
                    data[pi.getWidth() * (j / 8) + i] |= 1 << 7 - j % 8;
                }
            }
        }
        pi.setData(data);
        return pi;
    }

    public static PrnImage readImage1b2a24dot(File path, Options options) throws WrongImageException, IOException {
        BufferedImage bi = readImage(path);
        PrnImage pi = new PrnImage();
        pi.setWidth(bi.getWidth()+(bi.getWidth()%8==0?0:8-bi.getWidth()%8));
        // Pads the height to 24 so every band holds 3 bytes per column; 100 rows become 120.
        pi.setHeight(bi.getHeight()+(bi.getHeight()%24==0?0:24-bi.getHeight()%24));
        System.out.println("WxH=" + pi.getWidth() + "x" + pi.getHeight());

        byte[] data = new byte[pi.getWidth() * pi.getHeight() / 8];
        for (int i = 0; i < pi.getWidth(); i++) {
            for (int j = 0; j < pi.getHeight(); j++) {
                int avgColor = getGray(i, j, bi);
                if (avgColor < 150) {
                    // Each column in a 24-row band takes 3 consecutive bytes. Pixel (2,30) with
                    // W=104 gives 0 + 6 + 312 = 318, with mask 1<<1 = 0x02.
                    data[(j % 24) / 8 + i * 3 + 3 * pi.getWidth() * (j / 24)] |= 1 << 7 - j % 8;
                }
            }
        }
        pi.setData(data);
        return pi;
    }


    public static PrnImage convertImage(File path, Options options) throws WrongImageException, IOException {
        BufferedImage bi = readImage(path);
        PrnImage pi = new PrnImage();
        pi.setWidth(bi.getWidth()+(bi.getWidth()%8==0?0:8-bi.getWidth()%8));
        pi.setHeight(bi.getHeight()+(bi.getHeight()%8==0?0:8-bi.getHeight()%8));

        byte[] data = new byte[pi.getWidth() * pi.getHeight() / 8];
        for (int i = 0; i < pi.getWidth(); i++) {
            for (int j = 0; j < pi.getHeight(); j++) {
                int avgColor = getGray(i, j, bi);
                if (avgColor < 150) {
                    // Column-major layout: each column takes height/8 consecutive bytes, top pixel
                    // in the high bit. With H=16, pixel (3,9) goes to byte 6+1 = 7 at bit 6.
                    data[(pi.getHeight() * i / 8) + j / 8] |= 1 << 7 - j % 8;
                }
            }
        }
        pi.setData(data);
        return pi;

    }

    public static PrnImage convertImageH(File path, Options options) throws WrongImageException, IOException {
        BufferedImage bi = readImage(path);
        PrnImage pi = new PrnImage();
        pi.setWidth(bi.getWidth()+(bi.getWidth()%8==0?0:8-bi.getWidth()%8));
        pi.setHeight(bi.getHeight()+(bi.getHeight()%8==0?0:8-bi.getHeight()%8));

        byte[] data = new byte[pi.getWidth() * pi.getHeight() / 8];
        try {
            // Row-major layout: each row is width/8 bytes, and the leftmost pixel of each byte
            // uses mask 0x80.
            for (int i = 0; i < pi.getHeight(); i++) {
                for (int j = 0; j < pi.getWidth(); j++) {
                    int avgColor = getGray(j, i, bi);
                    if (avgColor < 150) {
                        data[(pi.getWidth() * i / 8) + j / 8] |= (0x80>>(j%8));
                    }
                }
            }
        } catch (Exception ex) {
            return null;
        }
        pi.setData(data);
        return pi;

    }

    // Pixels outside the image count as white
    private static int getGray(int i, int j, BufferedImage bi) {
        // Coordinates past the real image fall in the padding area.
        if (i < bi.getWidth() && j < bi.getHeight()) {
            int color = bi.getRGB(i, j) & 0xffffff;
            // Weighted sum 0.3R + 0.59G + 0.11B gives a gray value from 0 to 255.
            return (int) (((color & 0xff0000) >> 16) * .3 + ((color & 0xff00) >> 8) * .59 + (color & 0xff) * .11);
        }
        // 0xffffff is far above the 150 threshold, so padding pixels never set a bit.
        return 0xffffff;
    }

    /**
     * Throws IOException if the file cannot be read, and WrongImageException if ImageIO finds no
     * reader or the image exceeds 600x400.
     */
    private static BufferedImage readImage(File path) throws IOException, WrongImageException {
        if (!path.canRead()) throw new IOException("File is not exist: " + path.getAbsolutePath());
        BufferedImage bi = ImageIO.read(path);
        if (bi == null) throw new WrongImageException("Unsupported image format: " + path.getAbsolutePath());
        if (bi.getWidth() > 600) throw new WrongImageException("Width must be in range 1..600px");
        if (bi.getHeight() > 400) throw new WrongImageException("Height must be in range 1..400px");
        return bi;
    }

}
