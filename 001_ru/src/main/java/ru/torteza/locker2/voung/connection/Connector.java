/*
 * Runs one request/response exchange with a board over a PortChannel. transact appends an XOR
 * checksum and writes the frame, then may read back the echoed request and compare it. It reads a
 * reply by start byte and length, checks its checksum and that byte 1 matches the request's board
 * byte, and returns the inner payload. Any IOException is logged and the whole exchange repeated,
 * up to three tries.
 */
package ru.torteza.locker2.voung.connection;

import java.io.IOException;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.io.ByteUtil;
import ru.torteza.io.StartByteParser;
import ru.torteza.io2.PortChannel;

class Connector {
    private static final Logger log = LoggerFactory.getLogger("ru.torteza.locker2.voung.api.Connector");

    private final PortChannel port;
    private final boolean echoCheck;

    public Connector(PortChannel port, boolean echoCheck) {
        this.port = port;
        this.echoCheck = echoCheck;
    }

    public PortChannel getPort() {
        return port;
    }

    public byte[] transact(final byte[] request, final byte answerStartByte, final int answerLength) throws IOException {
        byte[] fullRequest = appendCrc(request);
        IOException exception = null;
        // Three attempts with 100 ms pauses between them; only IOExceptions are retried, and the
        // last one is rethrown after the loop.
        for (int i = 0; i < 3; i++) {
            try {
                port.flush();
                log.debug(">> {}", ByteUtil.toHex(fullRequest));
                port.write(fullRequest);
                if (echoCheck) {
                    // The echo is read with the sent frame's own first byte and length and must
                    // match it byte for byte, checksum included.
                    byte[] echo = port.readFrame(new StartByteParser(fullRequest[0], fullRequest.length));
                    log.debug("<| {}", ByteUtil.toHex(echo));
                    if (!Arrays.equals(fullRequest, echo)) {
                        throw new IOException("Wrong echo");
                    }
                }
                final byte[] fullResponse = port.readFrame(new StartByteParser(answerStartByte, answerLength));
                log.debug("<< {}", ByteUtil.toHex(fullResponse));
                if (!isCrcValid(fullResponse)) {
                    throw new IOException("Wrong crc: " + ByteUtil.toHex(fullResponse));
                }
                if (fullResponse[1] != request[1]) {
                    throw new IOException("Wrong boardId: " + ByteUtil.toHex(fullResponse));
                }
                byte[] response = ByteUtil.copyRange(fullResponse, 2, answerLength - 3);
                log.debug("<< {}", ByteUtil.toHex(response));
                return response;
            } catch (IOException e) {
                log.error("Error on process request on board " + ByteUtil.toUnsignedInt(request[1]), e);
                exception = e;
                if (i < 2) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ignored) {
                        // With the interrupt flag restored, later sleeps in this loop throw at
                        // once, so the remaining attempts run without a pause.
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }
        throw exception;
    }

    private boolean isCrcValid(final byte[] bytes) {
        return computeCrc(bytes) == bytes[bytes.length - 1];
    }

    private byte[] appendCrc(final byte[] bytes) {
        byte[] res = new byte[bytes.length + 1];
        System.arraycopy(bytes, 0, res, 0, bytes.length);
        // The new last byte is still zero here and computeCrc skips it anyway; for {0x80, 0x01,
        // 0x00, 0x33} the appended byte is 0x80^0x01^0x33 = 0xB2.
        res[res.length - 1] = computeCrc(res);
        return res;
    }

    // XOR of all bytes except the last one
    private byte computeCrc(final byte[] bytes) {
        int res = 0;
        for (int i = 0; i < bytes.length - 1; i++) {
            res ^= ByteUtil.toUnsignedInt(bytes[i]);
        }
        return ByteUtil.toByte(res);
    }
}
