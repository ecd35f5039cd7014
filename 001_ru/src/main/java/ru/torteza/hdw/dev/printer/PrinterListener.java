package ru.torteza.hdw.dev.printer;

import ru.torteza.hdw.dev.printer.kkm.FiscalDocStore;
import ru.torteza.hdw.dev.printer.kkm.KkmControl;

/**
 * What the owner hands to a fiscal driver: the business-day policy and the store for documents
 * that could not be printed.
 */
public interface PrinterListener {

    void setControl(KkmControl control);

    void setStore(FiscalDocStore store);
}
