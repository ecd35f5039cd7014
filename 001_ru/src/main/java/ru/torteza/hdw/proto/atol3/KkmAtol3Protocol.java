/*
 * Runs the Atol v3 exchange over a TcpPort that the constructor creates from the port name and
 * baud rate, forwarding every write and read to it.
 */
package ru.torteza.hdw.proto.atol3;

import java.io.IOException;

import org.slf4j.Logger;

import ru.torteza.hardware.kkm.TcpPort;
import ru.torteza.io.FrameParser;

public class KkmAtol3Protocol extends Atol3Protocol {

    private final String portName;
    private final int baudRate;
    private TcpPort connection;

    public KkmAtol3Protocol(String portName, int baudRate, Logger logger) {
        super(logger);
        this.portName = portName;
        this.baudRate = baudRate;
        connection = new TcpPort(portName, baudRate);
    }

    @Override
    protected void writeRaw(byte[] bytes, int writeTimeout) throws IOException {
        // The write timeout is not passed on here.
        connection.write(bytes);
    }

    @Override
    protected byte[] readUntil(FrameParser frameParser) throws IOException {
        return connection.readUntil(frameParser);
    }

    @Override
    protected byte[] readBytes(int count) throws IOException {
        return connection.read(count);
    }

    /**
     * The only connect call in this class is here; open and close stay the inherited no-ops, and
     * shutdown closes the connection.
     */
    @Override
    public void reopen() throws IOException {
        connection.connect();
    }

    @Override
    public void shutdown() {
        connection.close();
    }
}
