/*
 * Static helpers that turn an image file or QR text into printer byte sequences and write them to
 * a Port. The three methods built on ImageConverter take its data as stripes, columns or rows,
 * send a short header, then stream the data, pausing 50 ms between pieces. printBmpImage instead
 * re-encodes the file with ImageIO as a 1-bit BMP. printQrCode frames six commands through
 * sendCommandWithData. No state is kept between calls.
 */
package ru.torteza.hdw.dev.printer.pos;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.slf4j.Logger;

import ru.torteza.hdw.util.StreamCloser;
import ru.torteza.hdw.dev.printer.pos.img.ImageConverter;
import ru.torteza.hdw.dev.printer.pos.img.PrinterImage;
import ru.torteza.io.ByteUtil;
import ru.torteza.io.Port;
import ru.torteza.io.util.HexUtils;

public final class ImagePrinting {

    public static void printBitImage(Port port, File file, int cut, Logger logger) throws IOException, WrongImageException, InterruptedException {
        PrinterImage image = ImageConverter.convertToStripes(file);
        logger.info("Loaded image, resolution: {}x{}", image.getWidth(), image.getHeight());

        // The width is split into a low and a high byte, so a width of 384 gives xL = 128 and xH =
        // 1.
        byte[] prefix = new byte[] {
            0x1b,                       // [27] ESC character
            0x2a,                       // [42] image command
            0x21,                       // [33] mode
            ByteUtil.toByte(image.getWidth() % 256),  // xL
            ByteUtil.toByte(image.getWidth() / 256)   // xH
        };
        // One stripe is image.getWidth() bytes long, and this buffer is reused for every stripe.
        byte[] imageSlice = new byte[image.getWidth()];

        port.write((byte)0x1b, (byte)0x33, (byte)0x00, (byte)0x0a);

        // The band count uses integer division by 24, so a height of 100 gives 4 bands and any
        // stripe data past the last full band is not sent.
        for (int band = 0; band < image.getHeight()/24; band++) {
            port.write(prefix);

            for (int stripe = 0; stripe < 3; stripe++) {
                // Each band holds three consecutive stripes. With width 384, band 2 and stripe 1 the
                // copy starts at (3*2+1)*384 = 2688.
                System.arraycopy(image.getData(), (3*band+stripe)*imageSlice.length, imageSlice, 0, imageSlice.length);
                port.write(imageSlice);
                Thread.sleep(50);
            }
            // A single line feed follows each band, after its three stripes.
            port.write((byte)0x0a);
        }

        port.write((byte)0x1b, (byte)0x32);

        logger.info("Ready!");
    }

    /**
     * Sends a raster header followed by the column-converted data, in 500-byte packets with a 50
     * ms pause after each full packet and none after the shorter rest.
     */
    public static void printRasterImage(Port port, File file, int mode, Logger logger) throws IOException, WrongImageException, InterruptedException {
        logger.info("Read image: {}", file);
        PrinterImage image = ImageConverter.convertToColumns(file);
        logger.info("Done, size: {}x{}", image.getWidth(), image.getHeight());
        long startTime = System.currentTimeMillis();

        // The width goes out in bytes (width/8) and the height in pixels, each as a low and a high
        // byte. A 384x300 image gives 48, 0, 44, 1. The (byte) cast keeps only the low 8 bits of
        // mode.
        port.write(
            (byte)0x1d, (byte)0x76, (byte)0x30, (byte)mode, 
            (byte)(image.getWidth()/8%256), (byte)(image.getWidth()/8/256),
            (byte)(image.getHeight()%256), (byte)(image.getHeight()/256)
        );

        final int packet = 500; // длина сегмента
        // Only full packets are counted here. With 1234 data bytes, n = 2, which covers offsets 0
        // to 999, and the 234-byte rest is sent below.
        int n = image.getData().length / packet;
        byte[] data = new byte[packet]; // длина сегмента

        for (int i = 0; i < n; i++) {
            logger.info("Load piece " + i + " of " + n);
            System.arraycopy(image.getData(), i*packet, data, 0, packet);
            port.write(data);
            Thread.sleep(50);
        }

        if (image.getData().length%packet != 0) {
            logger.info("Load rest");
            data = new byte[image.getData().length%packet];
            // The rest starts at length minus rest, which equals n*packet. In the 1234-byte
            // example that is offset 1000.
            System.arraycopy(image.getData(), image.getData().length-data.length, data, 0, data.length);
            port.write(data);
        }

        logger.info("Ready, timeout: {}", System.currentTimeMillis()-startTime);
    }

    public static void downloadImage(Port port, File file, Logger logger) throws WrongImageException, IOException, InterruptedException {
        logger.info("Try to load {}", file);
        PrinterImage image = ImageConverter.convertToRows(file);

        logger.info("Loaded image, resolution: " + image.getWidth() + "x" + image.getHeight() + ", size=" + image.getPixelCount() + "px");
        // x and y are the image size in units of 8 pixels, truncated. A 384x256 image gives x = 48
        // and y = 32.
        int x = image.getWidth()/8;
        int y = image.getHeight()/8;
        logger.info("x=" + x + ", y=" + y + ", x*y=" + x*y);

        // Oversized images are only logged, and the method returns without writing anything or
        // throwing. In the example above, 48*32 = 1536 passes. A 576x384 image gives 72 and 48,
        // each within its own limit, but the product 3456 is rejected.
        if (x > 72 || y > 48 || x*y > 1536) {
            logger.error("**** Image is too large. The acceptable image "
                      + "size must match (width x height) <= 98304  ****");
            return;
        }

        logger.info("Try load it to printer");
        // The four-byte header carries x and y directly as bytes, which the check above keeps at
        // 72 or below.
        port.write(ByteUtil.toBytes(new int[] {0x1d, 0x2a, x, y}));

        // The data is streamed the same way as in printRasterImage: full 500-byte packets with 50
        // ms pauses, then any shorter rest taken from the tail.
        final int packet = 500; // длина сегмента
        int n = image.getData().length / packet;
        byte[] data = new byte[packet]; // длина сегмента

        logger.info("Step size: " + packet + ", total steps: " + n);

        for (int i = 0; i < n; i++) {
            logger.info("Load piece " + i + " of " + n);

            System.arraycopy(image.getData(), i*packet, data, 0, packet);
            port.write(data);
            Thread.sleep(50);
        }

        if (image.getData().length%packet != 0) {
            logger.info("Load rest");
            data = new byte[image.getData().length%packet];
            System.arraycopy(image.getData(), image.getData().length-data.length, data, 0, data.length);
            port.write(data);
        }

        logger.info("Ready!");
    }

    /**
     * Accepts any format ImageIO can read. A null from ImageIO.read means the format is
     * unsupported, and the method only logs it.
     */
    public static void printBmpImage(Port port, File file, int mode, Logger logger) throws IOException, InterruptedException {
        BufferedImage bufferedImage = ImageIO.read(file);
        if (bufferedImage == null) {
            logger.error("Can't print image. Unsupported image format: " + file);
            return;
        }
        // Both dimensions must be strictly below the limits, so an image exactly 620 pixels wide
        // is rejected.
        if (bufferedImage.getWidth() < 620 && bufferedImage.getHeight() < 400) {
            // переводим изображение в монохромное (1 бит на пиксель)
            BufferedImage image = new BufferedImage(bufferedImage.getWidth(), bufferedImage.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
            ByteArrayOutputStream bytes = null;
            try {
                // Drawing onto the TYPE_BYTE_BINARY image is what reduces the picture to 1 bit per
                // pixel before BMP encoding.
                Graphics2D graphics = image.createGraphics();
                graphics.drawImage(bufferedImage, 0, 0, null);
                graphics.dispose();

                bytes = new ByteArrayOutputStream();
                ImageIO.write(image, "BMP", bytes);
                byte[] data = bytes.toByteArray();

                // The limit applies to the encoded BMP byte count, 32768 bytes, not to the pixel
                // count.
                int size = 32*1024;
                if (data.length <= size) {
                    data[0x39] = 0;
                    data[0x3d] = 0;

                    // This three-byte header carries mode, converted through HexUtils.toByte, and
                    // it is sent only after the size check has passed.
                    port.write((byte)0x1d, (byte)0x2a, HexUtils.toByte(mode));

                    byte[] buffer = new byte[500];
                    int n = data.length / buffer.length;
                    logger.info("Step size: " + buffer.length + ", total steps: " + n);

                    for (int i = 0; i < n; i++) {
                        logger.info("Load piece " + i + " of " + n);
                        System.arraycopy(data, i*buffer.length, buffer, 0, buffer.length);
                        port.write(buffer);
                        Thread.sleep(50);
                    }

                    if (data.length % buffer.length != 0) {
                        logger.info("Load rest");
                        buffer = new byte[data.length%buffer.length];
                        System.arraycopy(data, data.length-buffer.length, buffer, 0, buffer.length);
                        port.write(buffer);
                    }

                    logger.info("Load done!");
                } else {
                    // bytes.size() equals data.length at this point, so the logged value is the
                    // rejected BMP size.
                    logger.error("Can't print image. Wrong size: "+ bytes.size() +". Max image size " + size);
                }
            } finally {
                // The finally block closes the stream whether the encoding or any port write
                // throws.
                StreamCloser.closeQuietly(bytes);
            }
        } else {
            logger.error("Can't print image. Wrong resolution: "+ bufferedImage.getWidth() + "x" + bufferedImage.getHeight() + ". Max resolution 620x400");
        }
    }

    /**
     * The six commands go out in a fixed order: model, two settings, correction level, store data,
     * then print. The print command relies on the data stored just before it. getBytes() uses the
     * JVM default charset, so bytes for non-ASCII text depend on that setting.
     */
    public static void printQrCode(Port port, String data) throws IOException {
        sendCommand(port, 49, 65, 0);               // set module model
        sendCommand(port, 49, 66, 6);
        sendCommand(port, 49, 67, 5);               // set size of module
        sendCommand(port, 49, 69, 1);               // set correction level
        sendCommandWithData(port, 49, 80, 49, data.getBytes());    // store data
        sendCommand(port, 49, 81, 49);              // print symbol data in symbol storage area
    }

    private static void sendCommand(Port port, int fn, int cn, int p) throws IOException {
        // Passing null data yields the bare 8-byte command, whose length field is 3.
        sendCommandWithData(port, fn, cn, p, null);
    }

    /**
     * Builds one framed command: three fixed bytes, a two-byte little-endian length, then fn, cn,
     * p and the data. The length counts everything after the length bytes, that is 3 plus the data
     * length. For 10 data bytes the array has 18 bytes and the length bytes are 13 and 0.
     */
    private static void sendCommandWithData(Port port, int fn, int cn, int p, byte[] data) throws IOException {
        byte[] command = new byte[8+(data != null ? data.length : 0)];
        command[0] = 0x1d;
        command[1] = 0x28;
        command[2] = 0x6b;
        command[3] = ByteUtil.toByte((command.length-5)%256);
        command[4] = ByteUtil.toByte((command.length-5)/256);
        command[5] = ByteUtil.toByte(fn);
        command[6] = ByteUtil.toByte(cn);
        command[7] = ByteUtil.toByte(p);
        if (data != null) {
            System.arraycopy(data, 0, command, 8, data.length);
        }
        port.write(command);
    }
}
