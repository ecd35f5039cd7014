/*
 * Adapts a SerialPort to PortChannel by forwarding each call to the wrapped port, so timeout,
 * read, write and frame behaviour are whatever SerialPort provides.
 */
package ru.torteza.io2;

import java.io.IOException;

import ru.torteza.io.FrameParser;
import ru.torteza.io.serial.Flush;
import ru.torteza.io.serial.SerialPort;

public class SerialPortChannel implements PortChannel
{
    private final SerialPort port;

    public SerialPortChannel(SerialPort port)
    {
        this.port = port;
    }

    @Override
    public byte[] read(int requiredBytes) throws IOException
    {
        return port.read(requiredBytes);
    }

    @Override
    public String describe()
    {
        return port.asStr();
    }

    @Override
    public void open() throws NotOpenException
    {
        // Any exception from port.open, checked or unchecked, is wrapped as NotOpenException with
        // the original as its cause, so callers handle only one failure type.
        try {
            port.open();
        } catch (Exception e) {
            throw new NotOpenException(e);
        }
    }

    @Override
    public void close()
    {
        port.close();
    }

    @Override
    public boolean isOpen()
    {
        return port.isOpen();
    }

    @Override
    public void setTimeout(int i) throws IOException
    {
        port.setTimeout(i);
    }

    @Override
    public void flush() throws IOException
    {
        // Flushing always clears both directions through Flush.RxTx; the interface gives no way to
        // pick receive or transmit alone.
        port.flush(Flush.RxTx);
    }

    @Override
    public byte[] readFrame(FrameParser frameParser) throws IOException
    {
        // Frame reading goes entirely to the port's own read(FrameParser) overload.
        return port.read(frameParser);
    }

    @Override
    public void write(byte... data) throws IOException
    {
        port.write(data);
    }
}
