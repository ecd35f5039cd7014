/*
 * Sends one command frame over the serial port and returns the payload of a checked reply,
 * retrying on I/O errors and NAKs. exchange() builds the request with buildFrame(). On each
 * attempt it flushes both directions, writes the request, reads the start byte and length byte and
 * then the rest, verifies the checksum, and strips the framing. Retry count and default timeout
 * are plain fields changed through configure(), and calls on one instance share the port without
 * synchronization.
 */
package ru.torteza.hardware.bvr.gpt22;

import java.io.IOException;
import java.util.Random;

import org.slf4j.Logger;

import ru.torteza.io.ByteUtil;
import ru.torteza.io.StartByteParser;
import ru.torteza.io.serial.Flush;
import ru.torteza.io.serial.SerialPort;

class FrameTransport {

    private final SerialPort port;
    private final Logger logger;
    /**
     * Number of attempts that may fail with an IOException before exchange() gives up; NAK replies
     * do not use these up.
     */
    private int retries = 3;
    /**
     * Exclusive upper bound, in ms, of the random pause between failed attempts.
     */
    private int randomDelayMs = 500;
    /**
     * Default read timeout in ms, used when exchange() gets a null timeout.
     */
    private int timeoutMs = 750;

    public FrameTransport(SerialPort port, Logger logger) {
        this.port = port;
        this.logger = logger;
    }

    public void configure(int retries, int timeoutMs) {
        this.retries = retries;
        this.timeoutMs = timeoutMs;
    }

    public byte[] exchange(int code) throws IOException {
        return exchange(code, null, null);
    }

    public byte[] exchange(int code, byte[] data) throws IOException {
        return exchange(code, data, null);
    }

    /**
     * Returns the reply bytes between the flag byte and the checksum. With retries at 3, a first
     * failure sleeps 0..499 ms; a second does not sleep because i + 1 equals retries; a third ends
     * the loop. The final IOException carries the last error, which may be the NAK marker.
     */
    public byte[] exchange(int code, byte[] data, Integer timeOut) throws IOException {

        IOException err = null;
        final byte[] request = buildFrame(code, data);

        try {
            // NAK answers do not count as failed attempts, but are limited separately
            int i = 0, nakCount = 0;
            while (i < retries && nakCount < 10) {

                try {
                    port.flush(Flush.RxTx);
                    if (logger.isDebugEnabled()) {
                        logger.debug(">>{}", ByteUtil.HexUtil.toHexString(request));
                    }
                    port.setTimeout(timeOut == null ? timeoutMs : timeOut);
                    port.write(request);

                    // The parser waits for the 0x02 start byte and returns it with the next byte,
                    // the total frame length, so the tail is length - 2 bytes; a 6-byte reply
                    // means 4 more are read.
                    final byte[] head = port.read(new StartByteParser((byte) 0x02, 2));
                    final int length = ByteUtil.toUnsignedInt(head[1]);
                    logger.debug("answer len={}", length);
                    final byte[] tail = port.read(length - 2);
                    final byte[] answer = new byte[length];
                    System.arraycopy(head, 0, answer, 0, head.length);
                    System.arraycopy(tail, 0, answer, 2, tail.length);

                    if (logger.isDebugEnabled()) {
                        logger.debug("<<{}", ByteUtil.HexUtil.toHexString(answer));
                    }

                    // A bad checksum is thrown into the catch below and counts as a failed
                    // attempt.
                    final byte crc = checksum(answer);
                    if (crc != answer[answer.length - 1]) {
                        throw new IOException("CRC is not valid: " + ByteUtil.HexUtil.toHexString(answer));
                    }

                    final byte flag = answer[2];

                    // 0xFF in the flag position is a NAK: the request is resent after one second
                    // without using up an attempt, for at most 10 NAKs.
                    if (flag == (byte) 0xff) {
                        nakCount++;
                        logger.info("NAK, sleep 1 second");
                        err = new IOException("NAK");
                        Thread.sleep(1000);
                    } else if (flag != 0x00 && flag != code) {
                        throw new IOException("Wrong answer: " + ByteUtil.HexUtil.toHexString(answer));
                    } else {
                        // The payload drops STX, length, flag and checksum, so a 6-byte reply
                        // yields 2 bytes and a 4-byte reply yields an empty array.
                        final byte[] data2 = new byte[answer.length - 4];
                        System.arraycopy(answer, 3, data2, 0, data2.length);
                        if (logger.isDebugEnabled()) {
                            logger.debug("<< data={}", ByteUtil.HexUtil.toHexString(data2));
                        }
                        return data2;
                    }

                } catch (IOException ex) {
                    i++;
                    logger.info("IO error {}", ex.getMessage());
                    err = ex;
                    if (i + 1 < retries) {
                        final int delay = new Random().nextInt(randomDelayMs);
                        logger.info("Sleep {}ms", delay);
                        Thread.sleep(delay);
                    }
                }

            }
        } catch (InterruptedException ex) {
            // Restores the interrupt flag so the caller's polling loop can see it, and reports the
            // interruption as an IOException.
            Thread.currentThread().interrupt();
            throw new IOException(ex);
        }
        throw new IOException("IO error on " + retries + " attempts", err);
    }

    // frame: STX, total length, command, data..., checksum
    private static byte[] buildFrame(int code, byte[] data) {
        // The length byte counts the whole frame, so a command without data is 4 bytes and
        // setMode's one data byte makes 5.
        final byte[] request = new byte[4 + (data == null ? 0 : data.length)];
        request[0] = 0x02;
        request[1] = ByteUtil.truncateToByte(request.length);
        request[2] = ByteUtil.truncateToByte(code);
        if (data != null) {
            System.arraycopy(data, 0, request, 3, data.length);
        }
        request[request.length - 1] = checksum(request);
        return request;
    }

    // two's complement of the byte sum of all bytes except the last one
    private static byte checksum(byte[] request) {
        byte crc = 0;
        for (int i = 0; i < request.length - 1; i++) {
            crc += request[i];
        }
        // Makes the byte sum of the whole frame zero modulo 256: for 02 04 CC the sum is 0xD2, so
        // the checksum is 0x2E.
        crc = (byte) (256 - crc);
        return crc;
    }
}
