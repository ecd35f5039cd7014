/*
 * Frames commands for the reader over a serial port and validates its replies. A frame is 0xA0,
 * then a length byte counting the bytes after itself, the address 0xFF, the command id, the
 * payload and a checksum. exchange sends a frame and reads the reply header, then the rest by its
 * length. It then checks the checksum and command id and returns only the payload. Calls are
 * synchronous and use this object's port timeout, which init sets to 500 ms instead of the
 * starting 2000.
 */
package ru.torteza.hardware.rfid.yr903;

import java.io.IOException;

import org.slf4j.Logger;

import ru.torteza.hdw.base.SerialConnector;
import ru.torteza.io.ByteUtil;
import ru.torteza.io.StartByteParser;
import ru.torteza.io.TokenSource;
import ru.torteza.io.serial.SerialPort;

public class FrameTransport extends SerialConnector {

    private static final TokenSource tokens = new LogTokenFormatter();

    private int timeout = 2000;


    public FrameTransport(SerialPort port, Logger log) {
        super(port, log);
    }

    public byte[] exchange(int command, byte... data) throws IOException {
        logger.debug("{}", currentMethodName());
        send(command, data);
        // The header read starts at the 0xA0 start byte; its length byte at index 1 tells how much
        // more belongs to the frame.
        byte[] response = port.read(new StartByteParser((byte) 0xA0, 5));
        int size = ByteUtil.toUnsignedInt(response[1]);
        if (size < 3) throw new IllegalArgumentException("Wrong len: " + ByteUtil.toHex(response));

        // The whole frame is size + 2 bytes, so only the difference from what was already read is
        // fetched. A length of 3 is a frame with no payload.
        if (size > 3) {
            byte[] tail = port.read(size + 2 - response.length);
            response = ByteUtil.concat(response, tail);
        }
        logger.debug("<< {}\n", ByteUtil.toHexWithSeparator(tokens, response));

        if (!checkCrc(response)) throw new IOException("Wrong crc: " + ByteUtil.toHex(response));
        int cmd = ByteUtil.toUnsignedInt(response[3]);
        if (command != cmd) throw new IOException("Wrong commands id: " + ByteUtil.toHex(response));
        // The payload starts at index 4 and excludes the 4 header bytes and the checksum; a 9-byte
        // reply yields 4 bytes.
        return ByteUtil.copyRange(response, 4, response.length - 5);
    }

    private void send(int command, byte... data) throws IOException {
        byte[] frame = buildFrame(command, data);
        port.setTimeout(this.timeout);
        logger.debug(">> {}", ByteUtil.toHexWithSeparator(tokens, frame));
        port.write(frame);
    }

    private static boolean checkCrc(byte[] frame) {
        return frame[frame.length - 1] == checksum(frame);
    }

    private static byte[] buildFrame(int commandId, byte... data) {
        byte[] r = new byte[5 + data.length];
        r[0] = (byte) 0xA0;
        r[1] = ByteUtil.toByte(r.length - 2);
        r[2] = ByteUtil.toByte(0xff);
        r[3] = ByteUtil.toByte(commandId);
        if (data != null) {
            System.arraycopy(data, 0, r, 4, data.length);
        }

        r[r.length - 1] = checksum(r);
        return r;
    }

    /**
     * Returns the two's complement of the byte sum of everything but the last byte. For example,
     * bytes summing to 0x75 give 0x8B, so a whole valid frame sums to zero modulo 256.
     */
    private static byte checksum(byte[] frame) {
        int sum = 0;
        for (int i = 0; i < frame.length - 1; i++) {
            sum = 0xff & (sum + ByteUtil.toUnsignedInt(frame[i]));
        }
        return ByteUtil.toByte(~sum + 1);
    }

    private static String currentMethodName() {
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        // Index 3 skips getStackTrace, this method and exchange, naming exchange's caller such as
        // getFirmwareVersion.
        return stackTraceElements != null && stackTraceElements.length >= 3 ? stackTraceElements[3].getMethodName() : "";
    }

    @Override
    protected void init() {
        timeout = 500;
    }
}
