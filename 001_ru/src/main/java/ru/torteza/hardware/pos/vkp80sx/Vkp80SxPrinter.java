/*
 * Extends Vkp80Printer under the name "vkp80sx", drops the security API and adds text output. Both
 * writeText and the scaled image path go straight to ImagePrinting helpers on the inherited port.
 * Device info, commands, state reading and the prepare handshake are inherited unchanged.
 */
package ru.torteza.hardware.pos.vkp80sx;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;

import ru.torteza.hardware.pos.vkp80.Vkp80Printer;
import ru.torteza.hdw.dev.printer.pos.ImagePrinting;
import ru.torteza.hdw.dev.printer.pos.PosPrinterSecurity;
import ru.torteza.hdw.dev.printer.pos.PosPrinterSettings;
import ru.torteza.hdw.dev.printer.pos.TextPrinterApi;
import ru.torteza.hdw.dev.printer.pos.WrongImageException;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.usb.UsbPort;

public class Vkp80SxPrinter extends Vkp80Printer implements TextPrinterApi {

    public Vkp80SxPrinter(SerialPort port, PosPrinterSettings settings, Logger logger) {
        super(port, settings, "vkp80sx", logger);
    }

    public Vkp80SxPrinter(UsbPort port, PosPrinterSettings settings, Logger logger) {
        super(port, settings, "vkp80sx", logger);
    }

    @Override
    public PosPrinterSecurity getSecurityApi() {
        // Returning null means getSecurityApi never runs the handshake, though the inherited
        // prepare still does.
        return null;
    }

    @Override
    public int getStatus() {
        return 1;
    }

    @Override
    public TextPrinterApi getTextApi() {
        return this;
    }

    @Override
    public void writeText(String code) throws IOException {
        ImagePrinting.printQrCode(port, code);
    }

    /**
     * Overrides the base class's scaled image path, sending the file at the given height through
     * ImagePrinting.printBitImage with the inherited logger.
     */
    @Override
    protected void sendImageScaled(File file, int height) throws IOException, WrongImageException, InterruptedException {
        ImagePrinting.printBitImage(port,file,height,logger);
    }
}
