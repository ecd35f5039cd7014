/*
 * Extends the Vkp80Printer driver for the tg2480h model with image and QR output through
 * ImagePrinting, using the inherited port and logger. sendImage and sendImageScaled both go
 * through writeImage and differ in the mode value, 0 or 1. The scaled path then sends a four-byte
 * command that carries the scale and waits one second. The object is its own TextPrinterApi, and
 * its writeText emits a QR code.
 */
package ru.torteza.hardware.pos.tg2480h;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;

import ru.torteza.hardware.pos.vkp80.Vkp80Printer;
import ru.torteza.hdw.dev.printer.pos.ImagePrinting;
import ru.torteza.hdw.dev.printer.pos.PosPrinterSecurity;
import ru.torteza.hdw.dev.printer.pos.PosPrinterSettings;
import ru.torteza.hdw.dev.printer.pos.TextPrinterApi;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.usb.UsbPort;
import ru.torteza.io.util.HexUtils;

public class Tg2480hPrinter extends Vkp80Printer implements TextPrinterApi {

    public Tg2480hPrinter(SerialPort port, PosPrinterSettings settings, Logger logger) {
        super(port, settings, "tg2480h", logger);
    }

    public Tg2480hPrinter(UsbPort port, PosPrinterSettings settings, Logger logger) {
        super(port, settings, "tg2480h", logger);
    }

    @Override
    public void sendImage(File file) throws IOException, InterruptedException {
        logger.info("Load image: " + file);
        writeImage(file, 0);
    }

    @Override
    public void sendImageScaled(File file, int scale) throws IOException, InterruptedException {
        logger.info("Print image: " + file);
        writeImage(file, 1);
        // Sends bytes 29, 112 and 1, followed by the scale as one byte. The one-second sleep
        // blocks the caller, and an interrupt surfaces as InterruptedException.
        port.write((byte) 29, (byte) 112, (byte) 1, HexUtils.toByte(scale));
        Thread.sleep(1000);
    }

    @Override
    public TextPrinterApi getTextApi() {
        return this;
    }

    @Override
    public PosPrinterSecurity getSecurityApi() {
        return null;
    }

    @Override
    public int getStatus() {
        return 1;
    }

    @Override
    public void writeText(String s) throws IOException {
        ImagePrinting.printQrCode(port, s);
    }

    private void writeImage(File file, int mode) throws IOException, InterruptedException {
        ImagePrinting.printBmpImage(port, file, mode, logger);
    }
}
