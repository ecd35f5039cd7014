/*
 * A unit of receipt output that writes itself to a POS printer.
 */
package ru.torteza.hdw.dev.printer.pos.block;

import java.io.IOException;

import ru.torteza.hdw.dev.printer.pos.PosPrinterApi;

public interface PrintBlock {
    
    void print(PosPrinterApi p) throws IOException, InterruptedException;
}
