/*
 * Frames a payload with STX, ETX and an additive checksum, then writes it to the port channel.
 * When a reply is expected, it reads a nine-byte reply, validates it and returns the four data
 * bytes. Each exchange is tried up to three times, with a 100 ms pause after each failure, and the
 * last IOException is rethrown.
 */
package ru.torteza.locker2.kerong.api;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.io.ByteUtil;
import ru.torteza.io.StartByteParser;
import ru.torteza.io2.PortChannel;

public class KerongConnection {
    private static final Logger logger = LoggerFactory.getLogger("ru.torteza.locker2.kerong.api.KerongConnection2");
    private final PortChannel port;
    private int retryCount = 3;

    public KerongConnection(PortChannel port) {
        this.port = port;
    }

    public PortChannel getConnection() {
        return port;
    }

    public byte[] exchange(byte[] rqData, boolean needResponse) throws IOException {
        final byte[] realRequest = wrapFrame(rqData);

        for (int i = 0; i < retryCount; i++) {
            try {
                logger.debug(">> {}", ByteUtil.toHex(realRequest));
                port.flush();
                port.write(realRequest);

                if (!needResponse) {
                    // When no reply is expected, the write alone counts as success and an empty
                    // array is returned.
                    return new byte[0];
                }

                // 9-byte response frame starting with STX
                final byte[] response = port.readFrame(new StartByteParser((byte) 2, 9));

                logger.debug("<< {}", ByteUtil.toHex(response));

                checkResponse(response, realRequest);

                // In the reply, byte 0 is STX, byte 1 the echoed address byte, byte 2 the command
                // and byte 8 the checksum. The four data bytes returned here sit at indexes 3 to
                // 6.
                return ByteUtil.copyRange(response, 3, 4);
            } catch (IOException e) {
                logger.error("IOError", e);
                if (i == retryCount - 1) {
                    throw e;
                }

                logger.error("Sleep a little");
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    // The interrupt flag is restored, and the loop moves on to the next attempt
                    // with no pause.
                    Thread.currentThread().interrupt();
                }
            }
        }

        // Reached only if retryCount is zero or less.
        throw new IOException("Error on send request");
    }

    // Frame: STX, data, ETX, checksum
    private static byte[] wrapFrame(byte[] data) {
        // The payload 25 31 becomes 02 25 31 03 5B, where 5B is the sum 02+25+31+03.
        final byte[] buf = new byte[data.length + 3];
        buf[0] = 2;
        System.arraycopy(data, 0, buf, 1, data.length);
        buf[buf.length - 2] = 3;
        buf[buf.length - 1] = checksum(ByteUtil.copyRange(buf, 0, buf.length - 1));

        return buf;
    }

    private static byte checksum(byte[] data) {
        byte crc = 0;
        for (byte i : data) {
            // Byte addition wraps, so the checksum is the sum modulo 256.
            crc += i;
        }

        return crc;
    }

    private static void checkResponse(byte[] ans, byte[] req) throws IOException {
        // req[1] is the first payload byte, which holds the address and cell, so the reply must
        // echo it.
        if (ans[1] != req[1]) {
            throw new IOException("Wrong address. Expected=" + ByteUtil.toHex(new byte[]{req[1]}) + ", actual=" + ByteUtil.toHex(new byte[]{ans[1]}));
        }

        if (Kerong.CMD.RESPONSE.getCode() != ByteUtil.toUnsignedInt(ans[2])) {
            throw new IOException("Wrong response command code=" + ByteUtil.toHex(new byte[]{ans[2]}));
        }

        if (ans[8] != checksum(ByteUtil.copyRange(ans, 0, 8))) {
            throw new IOException("Wrong CRC");
        }
    }

}
