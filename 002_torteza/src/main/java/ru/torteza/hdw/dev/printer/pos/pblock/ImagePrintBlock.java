/*
 * Prints a stored logo image by name at a size code, using the printer's image API when it has
 * one; otherwise it does nothing.
 */
package ru.torteza.hdw.dev.printer.pos.pblock;

import java.io.IOException;

import org.apache.log4j.Logger;

import ru.torteza.hdw.dev.printer.PrnUtils;
import ru.torteza.hdw.dev.printer.pos.PosPrinterApi;

/**
 * Печать изображения
 */
public class ImagePrintBlock implements PrintBlock {

    private final String name;
    private final int size;
    private final Logger log;

    public ImagePrintBlock(String name, int size, Logger log) {
        this.name = name;
        this.size = size;
        this.log = log;
    }
    
    @Override
    public void print(PosPrinterApi api) throws IOException {
        if (api.getImageApi() != null) {
            try {
                // The name is resolved with getLogoPath, not the barcode path. Any exception from
                // loading is logged and swallowed, so this method does not throw it.
                api.getImageApi().loadImageWithMode(PrnUtils.getLogoPath(name), size);
            } catch (Exception ex) {
                log.error("Error on print image", ex);
            }
        }
    }

    @Override
    public String toString() {
        return "ImagePrintBlock{" + "name=" + name + ", size=" + size + '}';
    }
}
