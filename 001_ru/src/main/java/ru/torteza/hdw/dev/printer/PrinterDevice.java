package ru.torteza.hdw.dev.printer;

import java.io.IOException;

/**
 * Basic printing contract: line width, driver access and plain text output.
 */
public interface PrinterDevice {
    int getLineWidth();
    FiscalPrinter getDriver();
    void print(String text) throws PrintException, IOException;
}
