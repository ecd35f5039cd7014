/*
 * Provides a PortChannel over a TCP socket to a fixed host and port. open connects and caches the
 * socket's streams. read, readFrame, write, flush and setTimeout all call ensureOpen first, so
 * they throw IOException until open succeeds or after the socket is closed. readFrame pulls single
 * bytes through read and passes this channel to the parser, so the parser can read further bytes
 * itself.
 */
package ru.torteza.io2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import ru.torteza.hdw.util.StreamCloser;
import ru.torteza.io.FrameParser;

public class TcpChannel implements PortChannel
{
    private final String host;
    private final int port;
    private Socket socket;
    private InputStream input;
    private OutputStream output;

    public TcpChannel(String host, int port)
    {
        // Rejects a null or empty host and any port outside 1..65535 before anything is stored.
        if (host==null || host.isEmpty()) {
            throw new IllegalArgumentException("Host is wrong");
        }
        if (port <=0 || port >65535 ) {
            throw new IllegalArgumentException("Port must be in range 1..65535");
        }
        this.host = host;
        this.port = port;
    }

    @Override
    public String describe()
    {
        return host + ":" + port;
    }

    @Override
    public void open() throws NotOpenException
    {
        try {
            socket = new Socket();
            // The connect attempt waits at most 3000 ms. Each later blocking read waits up to
            // 20000 ms before throwing SocketTimeoutException, unless setTimeout changes this.
            socket.connect(new InetSocketAddress(host, port), 3000);
            socket.setSoTimeout(20000);
            input = socket.getInputStream();
            output = socket.getOutputStream();
        } catch (IOException e) {
            // On failure, whatever streams or socket were already created go to closeQuietly
            // before the error is wrapped.
            StreamCloser.closeQuietly(input, output, socket);
            throw new NotOpenException(e);
        }
    }

    @Override
    public void setTimeout(int i) throws IOException
    {
        ensureOpen();
        socket.setSoTimeout(i);
    }

    @Override
    public void flush() throws IOException
    {
        ensureOpen();
        // Discards the bytes that are already buffered and available without blocking, then pushes
        // out any pending output.
        int avail = input.available();
        input.read(new byte[avail]);
        output.flush();
    }

    @Override
    public void close()
    {
        StreamCloser.closeQuietly(output, input, socket);
    }

    @Override
    public boolean isOpen()
    {
        return socket != null && !socket.isClosed();
    }

    @Override
    public byte[] read(int requiredBytes) throws IOException
    {
        ensureOpen();
        // The loop keeps reading until exactly requiredBytes have arrived. For example, with 4
        // required, a first read of 3 and a second read of 1 fill the array. When requiredBytes is
        // 0, the method returns an empty array without reading.
        byte[] m = new byte[requiredBytes];
        int read = 0;
        int brokeAttempts = 0;
        while (read < requiredBytes) {
            int n = input.read(m, read, requiredBytes - read);
            // A negative count means end of stream. It is tolerated five times, and the sixth such
            // result throws with the counts read so far.
            if (n < 0) {
                brokeAttempts++;
                if (brokeAttempts > 5) {
                    throw new IOException("Error on read data, required=" + requiredBytes + ", readed=" + read);
                }
            } else {
                read += n;
            }

        }
        return m;

    }

    @Override
    public byte[] readFrame(FrameParser frameParser) throws IOException
    {
        ensureOpen();
        while (frameParser.feed(read(1)[0], this));
        return frameParser.getData();
    }

    @Override
    public void write(byte... data) throws IOException
    {
        ensureOpen();
        // Flushes after each write so the bytes are sent at once.
        output.write(data);
        output.flush();
    }

    private void ensureOpen() throws IOException
    {
        if (!isOpen()) throw new IOException("Port is not open");
    }

}
