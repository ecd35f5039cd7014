package ru.torteza.hardware.pos;

import java.io.IOException;

/**
 * Reads a printer's model code, model name and version string over its port.
 */
public interface PrinterIdentity {
    int readModelCode() throws IOException;

    String readModelName() throws IOException;

    String readVersion() throws IOException;
}
