/*
 * Hook run once per print call, before any chunk prints.
 */
package ru.torteza.hdw.dev.printer.pos;

public interface PosPrinterSecurity {

    void prepare();

}
