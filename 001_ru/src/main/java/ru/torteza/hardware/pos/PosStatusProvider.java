/*
 * Single-method interface through which status readers report the printer's current state.
 */
package ru.torteza.hardware.pos;

import java.io.IOException;

import ru.torteza.hdw.dev.printer.pos.PosPrinterState;

public interface PosStatusProvider {

    PosPrinterState readState() throws IOException;

}
