package ru.torteza.hdw.dev.printer.pos.img;

import java.io.File;
import java.io.IOException;

import ru.torteza.hdw.dev.printer.pos.WrongImageException;

/**
 * Public entry point to the package-private ImageConverter. Every method here passes null options.
 */
public class ImageReader {
    public static PrnImage getImage(File path) throws WrongImageException, IOException {
        return ImageConverter.convertImage(path, null);
    }

    public static PrnImage getImageH(File path) throws WrongImageException, IOException {
        return ImageConverter.convertImageH(path, null);
    }

    public static PrnImage readImage1b2a8dot(File path) throws WrongImageException, IOException {
        return ImageConverter.readImage1b2a8dot(path, null);
    }

    public static PrnImage readImage1b2a24dot(File path) throws WrongImageException, IOException {
        return ImageConverter.readImage1b2a24dot(path, null);
    }

}
