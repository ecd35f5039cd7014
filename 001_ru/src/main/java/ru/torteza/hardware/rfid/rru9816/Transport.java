/*
 * Frames, sends and checks reader commands over a serial port. An outgoing frame is length byte,
 * address, command, data, CRC low byte, CRC high byte. The reply is read as one length byte plus
 * that many bytes, checked for CRC and a matching command byte, and unpacked into a
 * TransportAnswer. Each transact does one write, then blocking reads bounded by the timeout.
 */
package ru.torteza.hardware.rfid.rru9816;

import java.io.IOException;

import org.slf4j.Logger;

import ru.torteza.hdw.base.SerialConnector;
import ru.torteza.io.ByteUtil;
import ru.torteza.io.serial.SerialPort;

public class Transport extends SerialConnector {
    private final int address;
    /**
     * Starts at 2000 ms until init() lowers it to 500 ms. It is set on the port at every transact.
     */
    private int timeoutMs = 2000;

    public Transport(SerialPort port, int address, Logger logger) {
        super(port, logger);
        if (address < 0 || address > 255) {
            throw new IllegalArgumentException("Reader address must be in range [0..255]");
        }
        this.address = address;
    }

    public TransportAnswer transact(int command, byte... data) throws IOException {
        logger.debug("{}", callerName());

        final byte[] tx = buildFrame(command, data);
        port.setTimeout(timeoutMs);

        logger.debug(">> {}", ByteUtil.toHex(tx));

        port.write(tx);

        final byte[] len = port.read(1);
        // Java bytes are signed, so length bytes 0x80 to 0xFF read as negative and are rejected
        // along with 0..4 and 121..127.
        if (len[0] < 5 || len[0] > 120) {
            throw new IOException("Wrong answer len: " + len[0]);
        }

        final byte[] tail = port.tryRead(len[0]);
        final byte[] rx = ByteUtil.concat(new byte[][]{len, tail});

        logger.debug("<< {}", ByteUtil.toHex(rx));

        if (!checkCrc(rx)) {
            throw new IOException("Wrong answer crc: " + ByteUtil.toHex(rx));
        }

        // The command byte at index 2 must match in request and reply, so a reply to a different
        // command is refused.
        if (tx[2] != rx[2]) {
            throw new IOException("Answer from another command: " + ByteUtil.toHex(rx));
        }


        // A reply is len, address, command, status, data, CRC(2). Data starts at index 4 and spans
        // rx.length - 6 bytes, e.g. a 7-byte reply with len 6 holds 1 data byte.
        final byte[] answerData = ByteUtil.copyRange(rx, 4, rx.length - 6);
        logger.debug("<< {}", ByteUtil.toHex(answerData));

        return new TransportAnswer(ByteUtil.toUnsignedInt(rx[2]), ByteUtil.toUnsignedInt(rx[3]), answerData);
    }

    /**
     * For n data bytes the frame is n + 5 bytes long and its length byte is n + 4, the count of
     * bytes after itself. Example: setRfPower(15) at address 0 gives 05 00 2F 0F lo hi.
     */
    private byte[] buildFrame(int command, byte... data) {

        final byte[] frame = new byte[5 + (data == null ? 0 : data.length)];

        frame[0] = ByteUtil.toByte(4 + (data == null ? 0 : data.length));
        frame[1] = ByteUtil.toByte(address);
        frame[2] = ByteUtil.toByte(command);

        if (data != null) {
            System.arraycopy(data, 0, frame, 3, data.length);
        }

        // crc16 skips the last two bytes, so the still-zero CRC slots do not affect the sum. The
        // CRC is stored low byte first.
        int crc = crc16(frame);
        frame[frame.length - 2] = ByteUtil.toByte(crc);
        frame[frame.length - 1] = ByteUtil.toByte(crc >> 8);

        return frame;
    }

    @Override
    protected void init() {
        timeoutMs = 500;
    }

    /**
     * Returns element 3 of the stack: 0 is getStackTrace, 1 callerName, 2 transact, 3 the method
     * that called transact. Used only in the debug log.
     */
    private static String callerName() {
        final StackTraceElement[] stackTrace =  Thread.currentThread().getStackTrace();
        if (stackTrace != null && stackTrace.length >= 3) {
            return stackTrace[3].getMethodName();
        } else {
            return "";
        }
    }

    /**
     * Recomputes the CRC over all but the last two bytes and compares it low byte first, matching
     * how buildFrame stores it.
     */
    private static boolean checkCrc(byte[] data) {

        final int crc = crc16(data);

        byte low  = ByteUtil.toByte(crc);
        byte high = ByteUtil.toByte(crc >> 8);

        return data[data.length - 2] == low
                && data[data.length - 1] == high;
    }

    /**
     * Reflected CRC-16 with initial value 0xFFFF, polynomial 0x8408 and no final XOR, over all but
     * the last two bytes. Arrays shorter than 2 bytes return 0xFFFF.
     */
    private static int crc16(byte[] data) {
        int crc = 0xFFFF;

        if (data.length < 2) {
            return crc;
        }

        for (int i = 0; i < data.length - 2; i++) {
            crc = crc ^ (0xFF & data[i]); /* XOR byte into least sig. byte of crc */

            for (int j = 0; j < 8; j++) {
                if ((crc & 0x0001) > 0) {
                    crc = (crc >> 1) ^ 0x8408;
                } else {
                    crc = (crc >> 1);
                }
            }
        }
        return crc;
    }

}
