/*
 * Performs one request and response exchange with the board over a PortChannel. Each request is
 * framed as a zero start byte, a two-byte length counting the whole frame, the request code and
 * the payload. The reply header is read as three bytes starting at a zero byte, and the rest is
 * read by the length it gives. The reply's code and payload length are then checked against the
 * command's AnswerParams. sendCommand tries up to three times and rethrows the last error.
 */
package ru.torteza.locker2.engy8.api;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.io.ByteUtil;
import ru.torteza.io.StartByteParser;
import ru.torteza.io2.PortChannel;

public class EngyConnector {
    private final PortChannel connection;
    private static final Logger logger = LoggerFactory.getLogger("ru.torteza.locker2.engy8.api.EngyConnector");

    public EngyConnector(PortChannel connection) {
        if (connection == null) {
            throw new IllegalArgumentException("Connection is null");
        }
        this.connection = connection;
    }

    public PortChannel getConnection() {
        return connection;
    }

    public byte[] sendCommand(EngyCommand engyCommand) throws IOException {

        IOException lastError = null;
        for (int i = 0; i < 3; i++) {
            try {
                // Each attempt writes the whole frame again and reads a fresh reply.
                return exchange(engyCommand);
            } catch (IOException e) {
                logger.error("i/o error", e);
                lastError = e;
            }
        }

        throw lastError;
    }

    private byte[] exchange(EngyCommand engyCommand) throws IOException {
        byte[] command = buildFrame(engyCommand.getRequestCode(), engyCommand.getData());
        logger.debug(">>{}", ByteUtil.toHex(command));
        connection.write(command);

        byte[] head = connection.readFrame(new StartByteParser((byte) 0x00, 3));
        logger.debug("<|{}", ByteUtil.toHex(head));

        // Bytes 1 and 2 of the header give the total reply length, header included.
        int len = ByteUtil.BigEndianUtil.readBigEndianInt(head, 1, 2);
        if (len > 3) {
            // Example: a length of 11 reads 8 more bytes, the code byte plus a 7-byte payload,
            // which is what isLengthValid(len - 4) checks.
            byte[] answer = connection.read(len - 3);

            logger.debug("<|{}", ByteUtil.toHex(answer));
            if (ByteUtil.toUnsignedInt(answer[0]) != engyCommand.getAnswerParams().getAnswerCode()) {
                throw new IOException("Wrong answer code: " + ByteUtil.toHex(answer));
            }

            if (!engyCommand.getAnswerParams().isLengthValid(len - 4)) {
                throw new IOException("Wrong answer len");
            }

            // Strips the code byte, so callers index the payload from 0.
            return ByteUtil.copyFrom(answer, 1);
        }

        // A header-only reply (length 3 or less) has no code byte and is rejected.
        throw new IOException("Wrong answer len: " + len);
    }

    private byte[] buildFrame(int code, byte[] params) {
        // The frame length is the payload length plus 4, so a 2-byte payload gives 6 and no
        // payload gives 4.
        int len = params != null ? params.length : 0;

        return ByteUtil.concat(
                new byte[]{0},
                ByteUtil.BigEndianUtil.toLittleEndianBytes(4 + len, 2),
                ByteUtil.toBytes(code),
                params
        );
    }
}
