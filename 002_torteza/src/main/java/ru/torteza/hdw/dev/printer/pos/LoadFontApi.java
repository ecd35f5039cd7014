package ru.torteza.hdw.dev.printer.pos;

import java.io.IOException;

/**
 * Загрузка и вывод шрифта на печать
 */
public interface LoadFontApi {

    /**
     * Loads data for one character. The meaning of size and charset is left to each
     * implementation.
     */
    void load(int size, int charset, byte charNumber, byte[] data) throws IOException;

}
