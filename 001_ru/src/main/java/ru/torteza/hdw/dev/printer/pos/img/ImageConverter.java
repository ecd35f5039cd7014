/*
 * Static entry points that pass a file to BitmapConverter with null settings and return its
 * PrinterImage. Errors from loading pass through unchanged.
 */
package ru.torteza.hdw.dev.printer.pos.img;

import java.io.File;
import java.io.IOException;

import ru.torteza.hdw.dev.printer.pos.WrongImageException;

/**
 * Entry points to the four bitmap layouts. Settings are always passed as null.
 */
public class ImageConverter {
    public static PrinterImage convertToRows(File file) throws WrongImageException, IOException {
        return BitmapConverter.toRowBitmap(file, null);
    }
    
    /**
     * Unlike the other three, this one returns null when packing fails.
     */
    public static PrinterImage convertToColumns(File file) throws WrongImageException, IOException {
        return BitmapConverter.toColumnBitmap(file, null);
    }

    
    public static PrinterImage convertToStripes(File file) throws WrongImageException, IOException {
        return BitmapConverter.toStripeBitmap(file, null);
    }

    public static PrinterImage convertToBands(File file) throws WrongImageException, IOException {
        return BitmapConverter.toBandBitmap(file, null);
    }
}
