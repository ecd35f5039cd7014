/*
 * Carries the Shtrih protocol's byte traffic over a TCP connection to a given host and port,
 * supplying the read, write, timeout and connection hooks that AbstractShtrihProtocol calls. The
 * TcpPort is built in the constructor but is not connected until open or flush runs.
 */
package ru.torteza.hdw.proto.shtrih;

import java.io.IOException;

import org.slf4j.Logger;

import ru.torteza.hardware.kkm.TcpPort;
import ru.torteza.io.FrameParser;

class KkmTransport extends AbstractShtrihProtocol {

    private TcpPort connection;

    public KkmTransport(String host, int port, Logger logger, boolean verbose) {
        super(logger, verbose);
        connection = new TcpPort(host, port);
    }

    @Override
    protected void write(byte... data) throws IOException {
        connection.write(data);
    }

    @Override
    protected byte[] readBytes(int size) throws IOException {
        return connection.read(size);
    }

    @Override
    protected byte[] readFrame(FrameParser frameParser) throws IOException {
        return connection.readUntil(frameParser);
    }

    @Override
    protected void delay(int timeout) throws IOException {
        // Passes the value on to the connection's setTimeout and waits for nothing here.
        connection.setTimeout(timeout);
    }

    @Override
    protected void flush() throws IOException {
        // Connects only when isOpen reports false, so calling flush on an open connection does
        // nothing.
        if (!connection.isOpen())
            connection.connect();
    }

    @Override
    public void open() throws IOException {
        connection.connect();
    }

    @Override
    public void close() {
        connection.close();
    }

}
