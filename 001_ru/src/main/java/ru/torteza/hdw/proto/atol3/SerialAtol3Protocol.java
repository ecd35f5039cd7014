/*
 * Runs the Atol v3 exchange over a serial port supplied by the caller, with open and close driving
 * that port directly.
 */
package ru.torteza.hdw.proto.atol3;

import java.io.IOException;

import org.slf4j.Logger;

import ru.torteza.io.FrameParser;
import ru.torteza.io.serial.SerialPort;

public class SerialAtol3Protocol extends Atol3Protocol {

    private final SerialPort port;

    public SerialAtol3Protocol(SerialPort port, Logger logger) {
        super(logger);
        // A null port is rejected at construction, so the transport methods need no null checks.
        if(port == null)
            throw new IllegalArgumentException("Serial port is null");
        this.port = port;
    }

    @Override
    protected void writeRaw(byte[] bytes, int writeTimeout) throws IOException {
        // The exchange's timeout (the task's, or 3000 ms for state and async-data requests) is set
        // on the port before each write; the reads set none.
        port.setTimeout(writeTimeout);
        port.write(bytes);
    }

    @Override
    protected byte[] readUntil(FrameParser frameParser) throws IOException {
        return port.read(frameParser);
    }

    @Override
    protected byte[] readBytes(int count) throws IOException {
        return port.read(count);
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
