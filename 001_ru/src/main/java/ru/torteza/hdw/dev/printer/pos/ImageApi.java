package ru.torteza.hdw.dev.printer.pos;

import java.io.File;
import java.io.IOException;

/**
 * Api to load image to printer's internal memory
 */
public interface ImageApi {

    /** Store file content as image on receipt printer */
    void loadImage(File file) throws IOException, WrongImageException, InterruptedException;

    /** Store file content as image on receipt printer with specified mode */
    void loadImageWithMode(File file, int mode) throws IOException, WrongImageException, InterruptedException;

}
