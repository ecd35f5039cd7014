package ru.torteza.hdw.dev.printer;

import java.io.IOException;

/**
 * Basic printing contract: printer class, driver access and plain text output.
 */
public interface PrinterDevice {
    int getPrinterClass();
    FiscalPrinter getDriver();
    void print(String text) throws PrintException, IOException;
}
