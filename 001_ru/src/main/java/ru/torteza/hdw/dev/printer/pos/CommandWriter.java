package ru.torteza.hdw.dev.printer.pos;

import java.io.IOException;

/**
 * Api to call set commands to printer with using any action structures and binary sequences
 */
public interface CommandWriter {

    /**
     * p is taken as a byte here, while fn and cn are ints.
     */
    void sendCommand(int fn, int cn, byte p, byte[] data) throws IOException;

}
