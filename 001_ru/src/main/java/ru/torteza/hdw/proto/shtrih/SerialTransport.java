/*
 * Carries the Shtrih protocol's byte traffic over a serial port supplied by the caller, mapping
 * the read, write, timeout and connection hooks of AbstractShtrihProtocol onto that port.
 */
package ru.torteza.hdw.proto.shtrih;

import java.io.IOException;

import org.slf4j.Logger;

import ru.torteza.io.FrameParser;
import ru.torteza.io.serial.SerialPort;

class SerialTransport extends AbstractShtrihProtocol {

    private final SerialPort port;

    public SerialTransport(SerialPort port, Logger logger, boolean verbose) {
        super(logger, verbose);
        this.port = port;
    }

    @Override
    protected void write(byte... data) throws IOException {
        port.write(data);
    }

    @Override
    protected byte[] readBytes(int size) throws IOException {
        return port.read(size);
    }

    @Override
    protected byte[] readFrame(FrameParser frameParser) throws IOException {
        return port.read(frameParser);
    }

    @Override
    protected void delay(int timeout) throws IOException {
        // Forwards the value to the port's setTimeout and waits for nothing here.
        port.setTimeout(timeout);
    }

    @Override
    protected void flush() throws IOException {
        // Opens the port only when isOpen reports false, so flushing an open port does nothing.
        if (!port.isOpen())
            port.open();
    }

    @Override
    public void open() throws IOException {
        port.open();
    }

    @Override
    public void close() {
        port.close();
    }
    
    
}
