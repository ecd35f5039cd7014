/*
 * Sends one command over the serial port and returns the checked reply. sendWithRetry calls
 * exchange up to three times, pausing one second and reopening the port after each failure.
 * exchange waits for ACK or NAK, reads the framed reply, verifies its checksum and command echo,
 * and strips the header. send then splits the first payload byte off as the status code.
 */
package ru.obvarel.hardware.scales.shtrih.api;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;

import ru.torteza.io.ByteUtil;
import ru.torteza.io.StartByteParser;
import ru.torteza.io.serial.Flush;
import ru.torteza.io.serial.SerialPort;

public class ShtrihProtocol {
    private static final Set<Byte> answerCodes = new HashSet<>();
    private final SerialPort      port;
    private final Logger          log;

    static {
        answerCodes.add((byte) 6);  // ACK
        answerCodes.add((byte) 21); // NAK
    }

    public ShtrihProtocol(SerialPort port, Logger log) {
        this.port = port;
        this.log  = log;
    }

    public RawAnswer send(int code, byte... data) throws IOException {
        try {
            byte[] bytes = sendWithRetry(code,  data);
            RawAnswer answer = new RawAnswer(ByteUtil.toUnsignedInt(bytes[0]), ByteUtil.copyFrom(bytes, 1));
            log.debug("Res: {}", answer);
            log.debug("---------\n");
            return answer;
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            // Restores the interrupt flag and reports the interruption as an I/O failure, so
            // callers only have to handle IOException.
            throw new IOException(ex);
        }
    }

    // On I/O failure the port is reopened and the frame is sent again
    private byte[] sendWithRetry(int cmd, byte... data) throws IOException, InterruptedException {
        int retryCount = 3;
        byte[] frame = buildFrame(cmd, data);
        IOException error = null;
        for (int attempt = 0; attempt < retryCount; attempt++) {
            try {
                return exchange(frame);
            } catch (IOException ex) {
                error = ex;
                // The pause and reopen follow every failure, including the last one, before the
                // error is rethrown.
                Thread.sleep(1_000);
                port.reopen();
            }
        }
        throw error;
    }

    private byte[] exchange(byte[] frame) throws IOException {
        // Discards bytes left over from an earlier exchange so they are not read as this reply.
        port.flush(Flush.RxTx);
        log.debug(">{}", ByteUtil.toHex(frame));
        port.write(frame);

        byte b = port.read(new StartByteParser(answerCodes, 1))[0];
        // From here on the port timeout is 1000, and it stays set for the first read of later
        // calls; the very first ACK wait uses whatever timeout was set before.
        port.setTimeout(1000);
        if (b == 6) {
            log.debug("<< ACK");
            byte[] head = port.read(new StartByteParser((byte) 2, 2));
            log.debug("<{}", ByteUtil.toHex(head));

            // The length byte counts the bytes after itself, not including the checksum, so one
            // more byte is read: a length of 5 reads 6 bytes, the last being the checksum.
            byte[] pack = port.read(ByteUtil.toUnsignedInt(head[1]) + 1);
            log.debug("<{}", ByteUtil.toHex(pack));

            byte[] data = ByteUtil.concat(head, pack);

            if (checksum(data) != data[data.length - 1]) {
                throw new IOException("Wrong crc on: " + ByteUtil.toHex(data) + ", expected: " +
                        ByteUtil.toHex(new byte[]{checksum(data)}));
            }

            if (frame[2] != data[2]) {
                throw new IOException("Answer from another command: " + ByteUtil.toHex(data));
            }

            byte[] result = ByteUtil.copyRange(data, 3, data.length - 4);
            log.debug("<|{}", ByteUtil.toHex(result));

            return result;
        } else {
            log.error("<< NAK");
            throw new IOException("NAK");
        }
    }

    // Frame: STX, length, command, four zero bytes, data, checksum
    private static byte[] buildFrame(int cmd, byte... data) {
        byte[] r = new byte[8 + (data != null ? data.length : 0)];

        r[0] = 2;
        // The length byte counts everything after itself except the checksum. With no data the
        // frame is 8 bytes and this value is 5; for command 0x3A the checksum is then 5 XOR 0x3A =
        // 0x3F.
        r[1] = ByteUtil.toByte(r.length - 3);
        r[2] = ByteUtil.toByte(cmd);
        if (data != null) {
            System.arraycopy(data, 0, r, 7, data.length);
        }
        r[r.length - 1] = checksum(r);
        return r;
    }

    // XOR of all bytes between the first and the last one
    private static byte checksum(byte[] buff) {
        int r = 0;
        for (int i = 1; i < (buff.length - 1); i++) {
            r = (r ^ buff[i]) & 0xFF;
        }
        return ByteUtil.toByte(r);
    }
}
