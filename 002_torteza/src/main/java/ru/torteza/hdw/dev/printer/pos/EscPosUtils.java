/*
 * Static helpers that send raster images, BMP logos and QR codes to a printer over a Port. Each
 * image routine reads the picture through ImageReader or ImageIO and writes a short header
 * command. Multi-byte size fields in the header are split into a low byte and a high byte. The
 * pixel data then goes out in fixed-size chunks, with pauses between chunks so the device can keep
 * up. QR printing sends a fixed sequence of framed commands built by sendQRCmd. No state is
 * shared, and the class cannot be instantiated.
 */
package ru.torteza.hdw.dev.printer.pos;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

import ru.torteza.hdw.dev.printer.pos.img.ImageReader;
import ru.torteza.hdw.dev.printer.pos.img.PrinterImage;
import ru.torteza.io.Port;
import ru.torteza.io.ByteUtil;

public final class EscPosUtils {
    /**
     * Pause in ms after each full chunk in loadImage and loadBmpImage.
     */
    protected static final int IMG_TIMEOUT = 50;// ms
    /**
     * Chunk size in bytes for printImageAlg1, loadImage and loadBmpImage.
     */
    protected static final int IMG_SIZE = 500;

    private EscPosUtils() {
    }

    /**
     * Печать полноцветной картинки
     * @param port порт для записи
     * @param file файл с картинкой
     * @param imgTimeout время, через которое принтер готов принять следующую порцию данных
     * @param log интерфейс для выдачи журнальных сообщений
     * @throws IOException Ошибки ввода-вывода
     * @throws WrongImageException Ошибки чтения данных изображения
     * @throws InterruptedException Ошибки таймингов
     */
    public static void printImageAlg2(Port port, File file, int imgTimeout, Logger log) throws IOException, WrongImageException, InterruptedException {
        //Читаем картинку
        PrinterImage pImg = ImageReader.readImage1b2a24dot(file);
        // The header that follows carries the width as low and high bytes, e.g. width 576 gives 64
        // and 2.
        log.info("Loaded image, resolution: " + pImg.getWidth() + "x" + pImg.getHeight());

        //Генерим команду печата растра
        byte[] cmd = new byte[]{27, 42, 33, ByteUtil.toByte(pImg.getWidth() % 256), ByteUtil.toByte(pImg.getWidth() / 256)};

        //Буфер линии пикс (paragraph)
        byte data[] = new byte[pImg.getWidth()];
        //Печатаем изо
        port.write(new byte[]{27, 51, 0, 10});
        // Each pass sends one 24-row band as three width-sized slices at offset (3c+i)*width.
        // Integer division drops leftover rows, e.g. height 50 gives 2 bands, which is 48 rows.
        for (int c = 0; c < pImg.getHeight() / 24; c++) {
            // The header is repeated before every band, not sent once.
            port.write(cmd);
            for (int i = 0; i < 3; i++) {
                System.arraycopy(pImg.getData(), (3 * c + i) * data.length, data, 0, data.length);
                port.write(data);
                // The caller-supplied delay follows each slice to give the printer time to take in
                // the data.
                Thread.sleep(imgTimeout);
            }
            // A line feed byte ends each band so the next one prints below it.
            port.write((byte) 10);
        }
        port.write(new byte[]{27, 50});
        log.info("Ready!");
    }

    public static void printImageAlg1(Port port, File path, int alg, Logger log) throws IOException, WrongImageException, InterruptedException {
        log.info("Read image: " + path);
        //Читаем картинку
        PrinterImage pImg = ImageReader.getImageH(path);
        log.info("Done, size: " + pImg.getWidth() + "x" + pImg.getHeight());

        long time = System.currentTimeMillis();
        //Генерим команду печата растра
        byte cmd[] = new byte[]{29, 118, 0x30,
                (byte) alg,
                (byte) (pImg.getWidth() / 8 % 256),
                (byte) (pImg.getWidth() / 8 / 256),
                (byte) (pImg.getHeight() % 256),
                (byte) (pImg.getHeight() / 256)};
        // The header passes alg through unchanged and gives the width in bytes (width/8) and the
        // height in rows, each as a low/high pair, e.g. 384x100 gives 48,0,100,0.
        port.write(cmd);

        int l = IMG_SIZE;
        // Example: 12345 data bytes give n=24 full 500-byte chunks; the remaining 345 bytes are
        // copied from offset length-345 and sent last.
        int n = pImg.getData().length / l;
        byte data[] = new byte[l];

        for (int i = 0; i < n; i++) {
            log.info("Load piece " + i + " of " + n);
            System.arraycopy(pImg.getData(), i * l, data, 0, l);
            port.write(data);
            // Uses a fixed 50 ms pause, independent of any argument.
            Thread.sleep(50);
        }

        if (pImg.getData().length % l != 0) {
            log.info("Load rest");
            data = new byte[pImg.getData().length % l];
            System.arraycopy(pImg.getData(), pImg.getData().length - data.length, data, 0, data.length);
            port.write(data);
        }

        log.info("Ready, timeout: " + (System.currentTimeMillis() - time));
    }

    /**
     * Загрузка картинки для последующей печати
     * @param port порт для записи данных
     * @param file файл с картинкой
     * @param log интерфейс для выдачи журнальных сообщений
     * @throws IOException Ошибки ввода-вывода
     * @throws WrongImageException Ошибки чтения данных изображения
     * @throws InterruptedException Ошибки таймингов
     */
    public static void loadImage(Port port, File file, Logger log) throws WrongImageException, IOException, InterruptedException {
        //Читаем картинку
        PrinterImage pImg = ImageReader.getImage(file);
        log.info("Loaded image, resolution: " + pImg.getWidth() + "x" + pImg.getHeight());

        log.info("Try load it to printer");
        //Генерим команду загрузки растра
        byte[] cmd = new byte[]{29, 42, ByteUtil.toByte(pImg.getWidth() / 8), ByteUtil.toByte(pImg.getHeight() / 8)};
        // Width/8 and height/8 are each sent as a single byte with no high byte, e.g. 256x128
        // gives 32 and 16.
        port.write(cmd);

        //Печатаем изо
        int l = IMG_SIZE;
        int n = pImg.getData().length / l;
        byte data[] = new byte[l];
        log.info("Step size: " + l + ", total steps: " + n);

        for (int i = 0; i < n; i++) {
            log.info("Load piece " + i + " of " + n);
            System.arraycopy(pImg.getData(), i * l, data, 0, l);
            port.write(data);
            Thread.sleep(IMG_TIMEOUT);
        }

        if (pImg.getData().length % l != 0) {
            log.info("Load rest");
            data = new byte[pImg.getData().length % l];
            System.arraycopy(pImg.getData(), pImg.getData().length - data.length, data, 0, data.length);
            port.write(data);
        }
        log.info("Ready!");
    }

    public static void loadBmpImage(Port port, File file, int bankNumber, Logger log) throws IOException, InterruptedException {
        BufferedImage biSrc = ImageIO.read(file);
        // ImageIO.read returns null for a format it cannot decode, so the method logs and returns
        // without writing to the port.
        if (biSrc == null) {
            log.error("Can't print image. Unsupported image format: " + file);
            return;
        }

        // Both limits are strict: a 620-pixel-wide or 400-pixel-high image is rejected with only a
        // log entry.
        if (biSrc.getWidth() < 620 && biSrc.getHeight() < 400) {
            // Redrawing into a TYPE_BYTE_BINARY image makes the BMP encoder write a 1-bit image.
            BufferedImage biDest = new BufferedImage(biSrc.getWidth(), biSrc.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
            ByteArrayOutputStream baos = null;
            try {
                Graphics2D g = biDest.createGraphics();
                g.drawImage(biSrc, 0, 0, null);
                g.dispose();

                baos = new ByteArrayOutputStream();
                ImageIO.write(biDest, "BMP", baos);

                // Only an encoded BMP of at most 32768 bytes is sent; a larger one is only logged.
                if (baos.size() <= 32768) {
                    byte data[] = baos.toByteArray();
                    data[57] = 0;
                    data[61] = 0;
                    //Генерим команду загрузки растра
                    byte[] cmd = new byte[]{29, 42, ByteUtil.toByte(bankNumber)};
                    // After the bank header, the whole BMP file content, headers included, is sent
                    // in the same chunking scheme as loadImage.
                    port.write(cmd);

                    //Печатаем изо
                    int l = IMG_SIZE;
                    int n = data.length / l;
                    byte buff[] = new byte[l];
                    log.info("Step size: " + l + ", total steps: " + n);

                    for (int i = 0; i < n; i++) {
                        log.info("Load piece " + i + " of " + n);
                        System.arraycopy(data, i * l, buff, 0, l);
                        port.write(buff);
                        Thread.sleep(IMG_TIMEOUT);
                    }

                    if (data.length % l != 0) {
                        log.info("Load rest");
                        buff = new byte[data.length % l];
                        System.arraycopy(data, data.length - buff.length, buff, 0, buff.length);
                        port.write(buff);
                    }
                    log.info("Load done!");
                } else {
                    log.error("Can't print image. Wrong size: " + baos.size() + ". Max image size 32768");
                }
            } finally {
                // The buffer is closed in finally, and a close failure is ignored so it cannot
                // hide an earlier exception.
                if (baos != null) {
                    try {
                        baos.close();
                    } catch (IOException ignore) {
                    }
                }
            }
        } else {
            log.error("Can't print image. Wrong resolution: " + biSrc.getWidth() + "x" + biSrc.getHeight() + ". Max resolution 620x400");
        }
    }

    /**
     * Six commands are sent in fixed order, and only the fifth carries the payload. getBytes()
     * uses the platform default charset, so non-ASCII data depends on the JVM settings.
     */
    public static void  printQR(Port port, String data) throws IOException {
        sendQRCmd(port, 0x31, 0x41, 0x00);
        sendQRCmd(port, 0x31, 0x42, 0x06);
        sendQRCmd(port, 0x31, 0x43, 0x05);
        sendQRCmd(port, 0x31, 0x45, 0x01);
        sendQRCmd(port, 0x31, 0x50, 0x31, data.getBytes());
        sendQRCmd(port, 0x31, 0x51, 0x31);
    }

    /**
     * Overload for the commands that carry no payload.
     */
    private static void sendQRCmd(Port port, int cn, int fn, int m) throws IOException {
        sendQRCmd(port, cn, fn, m, null);
    }

    private static void sendQRCmd(Port port, int cn, int fn, int m, byte[] data) throws IOException {
        // A frame is 8 fixed bytes plus the payload.
        byte[] bytes = new byte[8 + (data != null ? data.length : 0)];
        bytes[0] = 0x1D;
        bytes[1] = 0x28;
        bytes[2] = 0x6B;
        // The length field counts every byte after the first five, that is 3 plus the payload,
        // e.g. a 20-byte payload makes a 28-byte frame with length bytes 23 and 0.
        bytes[3] = ByteUtil.toByte((bytes.length - 5) % 256);
        bytes[4] = ByteUtil.toByte((bytes.length - 5) / 256);
        bytes[5] = ByteUtil.toByte(cn);
        bytes[6] = ByteUtil.toByte(fn);
        bytes[7] = ByteUtil.toByte(m);
        if (data != null) {
            System.arraycopy(data, 0, bytes, 8, data.length);
        }

        port.write(bytes);
    }
}
