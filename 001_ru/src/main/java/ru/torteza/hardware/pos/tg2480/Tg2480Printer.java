/*
 * Adapts the Vkp80Printer driver to the tg2480 model by passing the name "tg2480" to its
 * constructors. Its overrides only make the statistics and security getters return null and make
 * both image methods return without touching the port.
 */
package ru.torteza.hardware.pos.tg2480;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;

import ru.torteza.hardware.pos.vkp80.Vkp80Printer;
import ru.torteza.hdw.dev.printer.pos.PosPrinterSecurity;
import ru.torteza.hdw.dev.printer.pos.PosPrinterSettings;
import ru.torteza.hdw.dev.printer.pos.PosPrinterStatistics;
import ru.torteza.hdw.dev.printer.pos.WrongImageException;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.usb.UsbPort;

public class Tg2480Printer extends Vkp80Printer {

    /**
     * Both constructors pass the port to Vkp80Printer unchanged; every method not overridden here
     * keeps the Vkp80Printer behaviour.
     */
    public Tg2480Printer(SerialPort port, PosPrinterSettings settings, Logger logger) {
        super(port, settings, "tg2480", logger);
    }

    public Tg2480Printer(UsbPort port, PosPrinterSettings settings, Logger logger) {
        super(port, settings, "tg2480", logger);
    }

    /**
     * Callers of these getters must cope with a null result.
     */
    @Override
    public PosPrinterStatistics getStatistics() {
        return null;
    }

    @Override
    public PosPrinterSecurity getSecurityApi() {
        return null;
    }


    @Override
    public void sendImage(File file) throws IOException, WrongImageException {
        // images are ignored on this model
    }

    @Override
    public void sendImageScaled(File file, int scale) throws IOException, WrongImageException {
        // images are ignored on this model
    }
}
