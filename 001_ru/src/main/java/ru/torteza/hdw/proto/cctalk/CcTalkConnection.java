/*
 * Sends ccTalk request frames over a serial port and returns the data bytes of a checked reply.
 * buildFrame lays out destination, length, source 1, header, data and a checksum. exchange writes
 * that frame, skips an echo of it if one comes back, then checks the reply's destination, header
 * and checksum, retrying up to the configured count. The address, retry count and timeout are
 * mutable state shared by every call, so configure, resetDefaults and setAddress change how later
 * sends behave.
 */
package ru.torteza.hdw.proto.cctalk;

import java.io.IOException;
import java.util.Arrays;

import org.slf4j.Logger;

import ru.torteza.io.ByteUtil;
import ru.torteza.io.TokenSource;
import ru.torteza.io.serial.Flush;
import ru.torteza.io.serial.SerialPort;

/**
 * ccTalk serial connection.
 */
public class CcTalkConnection {

    private final SerialPort port;
    private final Logger logger;
    /**
     * Destination used whenever exchange gets no target address; send and sendData always use it.
     */
    private int address;
    /**
     * Attempts per exchange; if it is 0 or less the loop never runs and exchange throws at once
     * with a null cause.
     */
    private int retries = 3;
    /**
     * Value passed to port.setTimeout before each write unless exchange is given an override.
     */
    private int timeout = 1000;

    public CcTalkConnection(final SerialPort port, final int address, final Logger logger) {
        if (port == null)
            throw new IllegalArgumentException("SerialPort is null");
        if (logger == null)
            throw new IllegalArgumentException("Logger is null");

        this.port = port;
        this.address = address;
        this.logger = logger;
    }

    public void configure(final int tries, final int timeout) {
        this.retries = tries;
        this.timeout = timeout;
    }

    /**
     * Restores the same values as the field initializers; probe calls this after its temporary
     * configure.
     */
    public void resetDefaults() {
        this.retries = 3;
        this.timeout = 1000;
    }

    public byte[] send(final int header) throws IOException {
        return sendData(header, null);
    }

    /**
     * Goes to the current address with the usual retries and timeout, and a timeout while reading
     * past an echo is raised, not ignored.
     */
    public byte[] sendData(final int header, final byte[] data) throws IOException {
        return exchange(header, data, false, null, null);
    }

    public void setAddress(final int addr) {
        this.address = addr;
    }

    /**
     * Single attempt with no retry, sent to destination 0 whatever the address is. The short port
     * timeout set here stays in force after return. The reply after the echo is returned as
     * tryRead gives it, with no framing or checksum check.
     */
    public byte[] sendWithEcho(final int header) throws IOException {
        byte[] message = buildFrame(0x1, 0, header, null);
        port.setTimeout(100);
        port.write(message);
        logger.debug(">> {}", ByteUtil.toHex(message));

        // The line must return the exact bytes just written before any reply is accepted.
        byte[] echo = port.read(message.length);
        if (!Arrays.equals(message, echo)) {
            throw new IOException("Wrong echo: " + ByteUtil.toHex(echo));
        }

        return port.tryRead();
    }

    public byte[] exchange(final int header, final byte[] data, final boolean readTimeoutIgnore,
            final Integer targetAddr, final Integer overrideTimeout) throws IOException {

        IOException lastException = null;

        // A null target falls back to the stored address, so Hopper can reach ids 3..9 over the
        // same connection without calling setAddress.
        int addr = targetAddr == null ? address : targetAddr;

        // Built once outside the loop, so every retry resends identical bytes.
        byte[] message = buildFrame(0x1, addr, header, data);

        for (int attempt = 0; attempt < retries; attempt++) {
            try {
                // Flushing both directions at the start of each attempt keeps bytes left over from
                // a failed attempt from shifting the next read.
                port.flush(Flush.RxTx);
                logger.debug(">> {}", ByteUtil.toHex(message));
                port.setTimeout(overrideTimeout == null ? timeout : overrideTimeout);
                port.write(message);

                int firstByte = port.readByte();

                // A first byte equal to the destination is taken as the echo of the frame just
                // sent; the rest of it is read and logged, and the real reply starts with the next
                // byte.
                if (firstByte == addr) {
                    // echo of the sent frame
                    logger.debug("<< {} {}", ByteUtil.formatHexInts(new int[] { firstByte }),
                            ByteUtil.toHex(port.read(message.length - 1)));
                    try {
                        firstByte = port.readByte();
                    } catch (IOException e) {
                        // readTimeoutIgnore applies only to this one read: when set, a failure
                        // here returns null instead of counting as a failed attempt.
                        if (readTimeoutIgnore) {
                            return null;
                        } else {
                            throw e;
                        }

                    }
                }

                // Replies are addressed to 1, the source that buildFrame writes into every
                // request.
                if (firstByte != 0x1) {
                    try {
                        // The pause lets the rest of a stray frame arrive, so tryRead can log and
                        // drain it before the next attempt.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    logger.debug("<< {}", ByteUtil.toHex(port.tryRead()));
                    throw new IOException("Expected '1', obtained " + ByteUtil.formatHexInts(new int[] { firstByte }));
                }

                // read the rest of the frame: source, header, data and checksum
                int dataLength = port.readByte();
                // Reads source, header, data and checksum; for dataLength 2 that is 5 bytes.
                byte[] response = port.read(3 + dataLength);

                // response[1] is the reply header: only 0 is accepted, and 5 and 6 are reported as
                // NAK and BUSY. All three cases are IOExceptions and are retried like any other
                // failure.
                if (response[1] == 0x05) {
                    throw new IOException("NAK");
                } else if (response[1] == 0x06) {
                    throw new IOException("BUSY");
                } else if (response[1] != 0) {
                    throw new IOException("Header not equals 0. Value " + response[1]);
                }
                // The whole frame is rebuilt because the checksum covers every byte from the
                // destination onward.
                byte[] frameBuffer = new byte[5 + dataLength];
                frameBuffer[0] = (byte) firstByte;
                frameBuffer[1] = (byte) dataLength;
                System.arraycopy(response, 0, frameBuffer, 2, response.length);

                logger.debug("<< {}", ByteUtil.toHexWithSeparator(new HexDumpFormatter(), frameBuffer));
                if (checksum(frameBuffer) != frameBuffer[frameBuffer.length - 1]) {
                    throw new IOException("CRC is not valid");
                }

                // Process frame
                byte[] responseData = new byte[dataLength];
                // Data starts at index 4, after destination, length, source and header.
                System.arraycopy(frameBuffer, 4, responseData, 0, dataLength);

                return responseData;

            } catch (IOException e) {
                logger.debug("IO error " + e.getMessage());
                // Only the last failure is kept, and it becomes the cause of the final exception.
                lastException = e;
            }
        }
        throw new IOException("IO error on " + retries + " attempts", lastException);
    }

    private byte[] buildFrame(final int source, final int destination, final int header,
            final byte[] data) {
        // The data length must fit in one byte, since the cast into message[1] keeps only its low
        // 8 bits.
        byte[] message = new byte[5 + (data == null ? 0 : data.length)];
        message[0] = (byte) destination;
        message[1] = (byte) (data == null ? 0 : data.length);
        message[2] = (byte) source;
        message[3] = (byte) header;
        if (data != null && data.length > 0)
            System.arraycopy(data, 0, message, 4, data.length);
        message[message.length - 1] = checksum(message);
        return message;
    }

    /**
     * Adds every byte except the last and returns the value that brings the frame total to 0 mod
     * 256. For bytes 2, 0, 1, 0xfe the sum 257 wraps to 1, so the result is 0x100 - 1 = 0xff, and
     * 257 + 255 = 512 ≡ 0. A negative running byte sum gives the same result mod 256.
     */
    private byte checksum(final byte[] message) {
        byte sum = 0;
        for (int i = 0; i < message.length - 1; i++) {
            sum += message[i];
        }
        // two's complement of the byte sum
        return (byte) (0x100 - sum);
    }

    /**
     * Returns '|' for index 4 and for the last index and a space for all others;
     * ByteUtil.toHexWithSeparator decides where each token is placed in the dump.
     */
    private class HexDumpFormatter implements TokenSource {
        @Override
        public char getToken(final int index, final int length) {
            if (index == 4 || index == length - 1)
                return '|';
            else
                return ' ';
        }

    }

}
