/*
 * Blocking TCP client that connects to a fixed host and port and then reads and writes raw bytes
 * through the socket streams. connect must come before read, readUntil, write or setTimeout;
 * otherwise they throw IOException. Calling connect again closes the previous socket first.
 * readUntil drives a FrameParser one byte at a time and passes this port to it, so the parser can
 * read more bytes itself.
 */
package ru.torteza.hardware.kkm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import ru.torteza.hdw.util.StreamCloser;
import ru.torteza.io.ByteReader;
import ru.torteza.io.FrameParser;
import ru.torteza.io.PortNotExistException;

public class TcpPort implements ByteReader {
    private final String host;
    private final int port;

    private Socket socket;
    private OutputStream os;
    private InputStream is;

    public TcpPort(String host, int port) {
        if (host == null || host.isEmpty())
            throw new IllegalArgumentException("Host is wrong");
        // Accepted ports are 1..65535.
        if (port <= 0 || port > 65535)
            throw new IllegalArgumentException("Port must be in range 1..65535");
        this.host = host;
        this.port = port;
    }

    public void connect() throws IOException {
        // Closes any earlier connection, so reconnecting does not leave the old socket and streams
        // open.
        close();
        try {
            socket = new Socket();
            // The connection attempt is limited to 3000 ms and each later blocking read to 15 s. A
            // read that times out throws SocketTimeoutException.
            socket.connect(new InetSocketAddress(host, port), 3000);
            socket.setSoTimeout(15 * 1000);
            is = socket.getInputStream();
            os = socket.getOutputStream();
        }
        catch (UnknownHostException e) {
            // An unresolvable host is reported as PortNotExistException. Any other failure closes
            // the half-opened socket and is rethrown.
            close();
            throw new PortNotExistException(e);
        }
        catch (IOException e) {
            close();
            throw e;
        }
    }

    public void setTimeout(int timeout) throws IOException {
        checkOpen();
        // Timeout is in milliseconds; zero makes reads wait indefinitely.
        socket.setSoTimeout(timeout);
    }

    public void close() {
        StreamCloser.closeQuietly(os, is, socket);
    }

    public boolean isOpen() {
        return socket != null && !socket.isClosed();
    }

    @Override
    public byte[] read(int length) throws IOException {
        checkOpen();
        byte[] buf = new byte[length];
        // Loops because one stream read may return fewer bytes than requested; for example, a
        // length of 4 may arrive as 3 bytes and then 1. Reaching the end of the stream first
        // throws, and the message says how many bytes had arrived.
        for (int i = 0; i < length; ) {
            int currentRead = is.read(buf, i, length - i);
            if (currentRead < 0)
                throw new IOException("Error on read date, required=" + length + ", readed=" + i);
            i += currentRead;
        }
        return buf;
    }

    public byte[] readUntil(FrameParser frameParser) throws IOException {
        checkOpen();

        while (frameParser.feed(read(1)[0], this));

        return frameParser.getData();
    }

    public void write(byte... data) throws IOException {
        checkOpen();
        os.write(data);
        // Flushes after every write, so the bytes are sent at once.
        os.flush();
    }

    private void checkOpen() throws IOException {
        if (!isOpen()) {
            throw new IOException("Port is not open");
        }
    }
}
