/*
 * Contract for a module that prints an Operation and returns a FiscalPrinter.DayReportResult.
 */
package ru.torteza.hdw.dev.printer;

import java.io.IOException;

public interface KkmModule {

    void print(Operation operation)
            throws PrintException, IOException;

    FiscalPrinter.DayReportResult formReportZMem()
            throws PrintException, IOException;

}
