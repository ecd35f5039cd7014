/*
 * Contract for a print target with a short printer class, a KkmModule and XML printing.
 */
package ru.torteza.hdw.dev.printer;

import java.io.IOException;

public interface PrintModule {

    short getPrinterClass();

    KkmModule getKkmModule();

    void print(String xml)
            throws PrintException, IOException;

}
