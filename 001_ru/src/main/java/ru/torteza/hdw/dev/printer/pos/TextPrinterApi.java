package ru.torteza.hdw.dev.printer.pos;

import java.io.IOException;

/**
 * Api to call set commands to printer by send text string without control binary sequences
 */
public interface TextPrinterApi {

    /**
     * Gets printer read state byte.
     *
     * @return status byte
     */
    int getStatus();

    /**
     * Print string
     *
     * @param value string to print
     */
    void writeText(String value) throws IOException;

}
