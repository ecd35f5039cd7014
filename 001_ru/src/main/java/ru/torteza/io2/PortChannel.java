/*
 * Common contract for byte channels: open and close, a timeout, flushing, writing, and reading
 * either a fixed byte count or a whole frame through a FrameParser. Open failures surface as
 * NotOpenException.
 */
package ru.torteza.io2;

import java.io.IOException;

import ru.torteza.io.ByteReader;
import ru.torteza.io.FrameParser;

public interface PortChannel extends ByteReader
{
    String describe();

    void open() throws NotOpenException;

    void close();

    boolean isOpen();

    void setTimeout(int i) throws IOException;

    void flush() throws IOException;

    byte[] readFrame(FrameParser frameParser) throws IOException;

    void write(byte... data) throws IOException;
}
