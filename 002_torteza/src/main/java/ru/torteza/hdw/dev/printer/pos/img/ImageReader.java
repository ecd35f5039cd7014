/*
 * Static entry point: each method passes its file straight to one ImageConverter conversion and
 * returns that PrinterImage unchanged, letting its exceptions propagate. The four methods differ
 * only in which conversion they call.
 */
package ru.torteza.hdw.dev.printer.pos.img;

import java.io.File;
import java.io.IOException;

import ru.torteza.hdw.dev.printer.pos.WrongImageException;

/**
 * Public entry point to ImageConverter. No method here passes image settings.
 */
public class ImageReader {
    public static PrinterImage getImage(File path) throws WrongImageException, IOException {
        return ImageConverter.convertToRows(path);
    }

    public static PrinterImage getImageH(File path) throws WrongImageException, IOException {
        return ImageConverter.convertToColumns(path);
    }

    public static PrinterImage readImage1b2a8dot(File path) throws WrongImageException, IOException {
        return ImageConverter.convertToBands(path);
    }

    public static PrinterImage readImage1b2a24dot(File path) throws WrongImageException, IOException {
        return ImageConverter.convertToStripes(path);
    }

}
