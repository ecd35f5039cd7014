/*
 * Prints a logo image, found by name through PrinterUtils.logoFile and scaled by the size mode,
 * when the printer offers an image API; otherwise it does nothing.
 */
package ru.torteza.hdw.dev.printer.pos.block;

import java.io.IOException;

import org.slf4j.Logger;

import ru.torteza.hdw.dev.printer.PrinterUtils;
import ru.torteza.hdw.dev.printer.pos.PosPrinterApi;

public class ImagePrintBlock implements PrintBlock {

    private final String name;
    private final int size;
    private final Logger logger;
    
    public ImagePrintBlock(String name, int size, Logger logger) {
        this.name = name;
        this.size = size;
        this.logger = logger;
    }

    @Override
    public void print(PosPrinterApi p) throws IOException {
        if (p.getImageApi() != null)
            try {
                // Any exception, including IOException, is logged and swallowed here, so a missing
                // or unreadable image never fails the print call.
                p.getImageApi().loadImageWithMode(PrinterUtils.logoFile(name), size);
            } catch (Exception ex) {
                logger.error("Error on print image", ex);
            }
    }
    
    @Override
    public String toString() {
        return "ImagePrintBlock{" + "name=" + name + ", size=" + size + '}';
    }
}
