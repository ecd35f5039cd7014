/*
 * Wraps one client Socket used as a relayed device. connect opens it, send and receive move raw
 * bytes, and the stored read timeout is applied whenever a socket exists.
 */
package ru.torteza.pos.arcus2;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class TcpConnection implements Closeable {
    /**
     * Read timeout in milliseconds, 20000 by default. It is applied to the socket when connect
     * runs.
     */
    private long timeout = 20000;
    private int deviceId;
    private long openedAt;
    private Socket socket;

    public TcpConnection(int deviceId) {
        this.deviceId = deviceId;
        this.openedAt = System.currentTimeMillis();
    }

    public void connect(String host, int port) throws IOException {
        this.socket = new Socket();
        // The wait for the connection is fixed at 20000 ms whatever the timeout field holds.
        this.socket.connect(new InetSocketAddress(host, port), 20000);
        this.socket.setSoTimeout((int) timeout);
    }

    public void disconnect() throws IOException {
        this.socket.close();
    }

    public void send(byte[] data) throws IOException {
        this.socket.getOutputStream().write(data);
        this.socket.getOutputStream().flush();
    }

    public int receive(byte[] buffer) throws IOException {
        try {
            // Returns the number of bytes read, or -1 at end of stream. It returns 0 when the read
            // timeout expires, so a silent peer is not treated as an error.
            return this.socket.getInputStream().read(buffer, 0, buffer.length);
        } catch (SocketTimeoutException e) {
            return 0;
        }
    }

    /**
     * Before connect the value is only stored, and connect applies it later; after connect it
     * takes effect at once.
     */
    public void setTimeout(long timeout) throws SocketException {
        this.timeout = timeout;
        if (this.socket != null) {
            this.socket.setSoTimeout((int) timeout);
        }
    }

    @Override
    public void close() throws IOException {
        // A connection that never connected has nothing to close and is skipped.
        if (socket != null  && socket.isConnected()) {
            this.socket.close();
        }
    }
}
