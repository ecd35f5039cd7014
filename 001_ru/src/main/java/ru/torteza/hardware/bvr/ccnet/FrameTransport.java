/*
 * Frames CCNET requests, writes them to the serial port, and reads and checks the reply. transact
 * builds the frame once, then on each attempt writes it, reads a header and the rest of the frame,
 * and hands both to verifyResponse, which answers the device with ACK or NAK. A failed attempt is
 * logged and followed by a random pause and a port reopen. The retry count and the pause bound are
 * fields shared by every call, and the send overloads only fill in defaults and wrap
 * WrongCommandException.
 */
package ru.torteza.hardware.bvr.ccnet;

import java.io.IOException;
import java.util.Arrays;
import java.util.Random;

import org.slf4j.Logger;

import ru.torteza.hdw.WrongCommandException;
import ru.torteza.io.ByteUtil;
import ru.torteza.io.StartByteParser;
import ru.torteza.io.serial.SerialPort;

class FrameTransport {

    private final SerialPort port;
    private final Logger logger;
    /**
     * Attempt count and exclusive upper bound of the random pause; setter changes apply to all
     * later calls.
     */
    private int maxAttempts = 3;
    private int maxBackoffMs = 300;
    private Random random = new Random();

    public FrameTransport(SerialPort port, Logger logger) {
        if (port == null) {
            throw new IllegalArgumentException("SerialPort is null");
        }
        
        if (logger == null) {
            throw new IllegalArgumentException("Logger is null");
        }

        this.port = port;
        this.logger = logger;
    }

    public void setMaxAttempts(int maxAttempts) {
        this.maxAttempts = maxAttempts;
    }

    public void setMaxBackoffMs(int maxBackoffMs) {
        this.maxBackoffMs = maxBackoffMs;
    }

    /**
     * Defaults: no payload, the reply is answered with ACK or NAK, and a null timeout means 1500
     * ms for the header.
     */
    public final byte[] send(byte command) throws IOException {
        return send(command, null, true, null);
    }

    public final byte[] send(byte command, int timeout) throws IOException {
        return send(command, null, true, timeout);
    }

    public final byte[] send(byte command, byte[] data) throws IOException {
        return send(command, data, true, null);
    }

    public final byte[] send(byte command, byte[] data, boolean waitAnswer) throws IOException {
        return send(command, data, waitAnswer, null);
    }

    public final byte[] send(byte command, byte[] data, boolean waitAnswer, Integer timeout) throws IOException {
        try {
            return transact(command, data, waitAnswer, timeout);

        } catch (WrongCommandException ex) {
            throw new IOException(ex);
        }
    }

    /**
     * The returned payload is never empty: a frame that passes verifyResponse has at least six
     * bytes. WrongCommandException is not an IOException, so it leaves the loop at once without a
     * retry.
     */
    public final byte[] transact(byte command, byte[] data, boolean waitAnswer, Integer timeout) throws IOException, WrongCommandException {
        IOException exception = null;

        byte[] request = buildFrame(command, data);

        // With maxAttempts zero or less no attempt runs, and the final exception has no cause.
        for (int i = 0; i < maxAttempts; i++) {
            try {
                if (logger.isDebugEnabled()) {
                    logger.debug(">>" + ByteUtil.toHex(request));
                }
                port.setTimeout(timeout != null ? timeout : 1500);
                port.write(request);
                // The header is treated as three bytes, sync, address and total length, since the
                // residue is copied in from offset 3.
                byte[] header = port.read(new StartByteParser((byte) 0x02, 0x03));
                int length = ByteUtil.toUnsignedInt(header[2]);

                // Lengths 4 and 5 pass here but then fail the CRC check, which needs six bytes.
                if (length < 4) {
                    throw new IOException("Wrong answer length: " + ByteUtil.toHex(header));
                }

                // For a 12-byte frame this gives 2000 + 125 * 12 = 3500 ms, and the value stays
                // set on the port afterwards.
                port.setTimeout(2000 + 125 * length);

                byte[] residue = port.read(length - 3);
                byte[] data2 = new byte[length];
                System.arraycopy(header, 0, data2, 0, header.length);
                System.arraycopy(residue, 0, data2, 3, length - 3);

                if (logger.isDebugEnabled()) {
                    logger.debug("<<{}", ByteUtil.toHex(data2));
                }

                verifyResponse(request, data2, waitAnswer);

                // Drops the three header bytes and the two CRC bytes, so a 6-byte frame yields
                // only its byte 3.
                final byte[] realData = new byte[data2.length - 5];
                System.arraycopy(data2, 3, realData, 0, realData.length);

                return realData;
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                throw new IOException(ex);
            } catch (IOException ex) {
                exception = ex;
                logger.error("I/O error", ex);
                sleepBeforeRetry(i);
            }
        }
        throw new IOException("Невозможно послать пакет!", exception);
    }

    /**
     * Layout: 0x02, 0x03, total length, command, payload, then CRC low and high bytes. A null
     * payload gives six bytes, and enableAllBills' six-byte mask gives 12.
     */
    private static byte[] buildFrame(byte command, byte[] data) {
        int length = 6;
        boolean extLen = false;

        if (data != null) {
            // When the frame does not fit one byte, the length byte is written as 0. The frame
            // still carries all the data.
            extLen = data.length > 0xff - 6;
            length += data.length;
        }

        final byte[] frame = new byte[length];
        frame[0] = (byte) 0x02;
        frame[1] = (byte) 0x03;
        // The first payload that cannot fit is 250 bytes, which makes a 256-byte frame.
        frame[2] = extLen ? (byte) 0 : ByteUtil.truncateToByte(length);

        frame[3] = command;

        if (data != null) {
            System.arraycopy(data, 0, frame, 4, data.length);
        }

        // Must run last, because the CRC covers every earlier byte.
        appendCrc(frame);
        return frame;
    }

    private static void appendCrc(byte[] array) {
        if (array.length < 2) {
            return;
        }

        int crc16 = crc16(array);

        array[array.length - 2] = (byte) (crc16 & 0xff);
        array[array.length - 1] = (byte) ((crc16 >> 8) & 0xff);
    }

    /**
     * Frames under six bytes, the size of a bare frame, are rejected; otherwise both CRC bytes are
     * compared in the order appendCrc writes them.
     */
    private static boolean hasValidCrc(byte[] array) {
        if (array.length < 6) {
            return false;
        }

        int crc16 = crc16(array);

        return array[array.length - 2] == (byte) (crc16 & 0xff)
                && array[array.length - 1] == (byte) ((crc16 >> 8) & 0xff);
    }

    /**
     * Reflected CRC-16 with polynomial 0x8408 and initial value 0, taken over every byte except
     * the last two; arrays under two bytes give 0.
     */
    private static int crc16(byte[] array) {
        int crc = 0;

        if (array.length < 2) {
            return crc;
        }

        for (int i = 0; i < array.length - 2; i++) {
            crc = crc ^ (0xff & array[i]);
            for (int j = 0; j < 8; j++) {
                if ((crc & 1) > 0) {
                    crc = (crc >> 1) ^ 0x8408;
                } else {
                    crc = (crc >> 1);
                }
            }
        }
        return crc;
    }

    private void verifyResponse(byte[] sended, byte[] received, boolean waitResponce) throws IOException, InterruptedException, WrongCommandException {
        // A reply identical to the request is taken as an echo of the write, unless byte 4 of the
        // request is 0x30.
        if (sended[4] != (byte) 0x30
                && Arrays.equals(sended, received)) {
            throw new IOException("Echo detected: " + ByteUtil.toHex(sended));
        }

        // The NAK sent after the 20 ms pause is a bare frame with command 0xff.
        if (!hasValidCrc(received)) {
            Thread.sleep(20);
            if (waitResponce) {
                // отправляем NAK
                port.write(buildFrame(ByteUtil.truncateToByte(0xff), null));
            }
            throw new IOException("Wrong response CRC: " + ByteUtil.toHex(received));
        }

        if (received.length == 6 && ByteUtil.toUnsignedInt(received[3]) == 0xff) {
            throw new IOException("Nak received");
        }

        // A bare 0x30 reply becomes WrongCommandException, which transact does not retry.
        if (received.length == 6 && ByteUtil.toUnsignedInt(received[3]) == 0x30) {
            throw new WrongCommandException();
        }

        // ACK, a bare frame with command 0, is written only after every check has passed.
        if (waitResponce) {
            port.write(buildFrame((byte) 0, null));
        }
    }

    /**
     * No pause follows the final attempt, so with maxAttempts 1 no value is ever drawn from the
     * zero bound.
     */
    private void sleepBeforeRetry(int i) throws IOException {
        // в последнем переборе сон не нужен
        if (i + 1 < maxAttempts) {
            try {
                int ms = random.nextInt(maxBackoffMs);

                logger.info("Sleep {}ms", ms);
                Thread.sleep(ms);
                // A failed reopen is swallowed, so the remaining attempts still run.
                port.reopen();
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                throw new IOException(ex);
            } catch (IOException ignored) {
            }
        }
    }

}
