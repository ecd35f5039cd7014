/*
 * One printable piece of a parsed template, printed in list order.
 */
package ru.torteza.hdw.dev.printer.pos.pblock;

import java.io.IOException;

import ru.torteza.hdw.dev.printer.pos.PosPrinterApi;

/**
 * Блок печати.
 */
public interface PrintBlock {

    void print(PosPrinterApi api) throws IOException, InterruptedException;
}
