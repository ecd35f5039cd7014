/*
 * Frames outgoing bytes and reads incoming frames on a serial port. Each frame is start byte 1, a
 * two-byte length, then the body. A received body is split into a command, identified from its
 * leading bytes, and the payload that follows the command value.
 */
package ru.torteza.pos.arcus2;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.io.ByteUtil;
import ru.torteza.io.StartByteParser;
import ru.torteza.io.serial.SerialPort;

class PinPadTransport {
    private final SerialPort port;
    private final Logger log = LoggerFactory.getLogger(PinPadTransport.class);

    PinPadTransport(SerialPort port) {
        if (port == null) {
            throw new IllegalArgumentException("Port is null");
        }
        this.port = port;
    }

    void send(byte[] bytes) throws IOException {
        byte[] frame = frame(bytes);
        log.debug(">> {}", ByteUtil.toHex(frame));
        port.write(frame);
    }

    Arcus2Response receive() throws IOException {
        // Non-blocking poll: with no bytes waiting it returns null, which the dispatcher treats as
        // idle.
        if (port.available() == 0) {
            return null;
        }
        // header: start byte followed by a two-byte body length
        byte[] head = this.port.read(new StartByteParser((byte) 1, 3));
        log.debug("<< {}", ByteUtil.toHex(head));
        // The body length is read big-endian from header bytes 1 and 2; for example, header 01 00
        // 05 leads to a five-byte body read.
        byte[] body = this.port.read(ByteUtil.BigEndianUtil.readBigEndianInt(head, 1, 2));
        log.debug("<< {}", ByteUtil.toHex(body));
        return parseResponse(body);
    }

    static byte[] frame(byte[] data) {
        if (data == null) {
            // Null is sent as an empty frame with length zero.
            data = new byte[0];
        }
        return ByteUtil.concat(new byte[]{1}, lengthPrefix(data), data);
    }

    static byte[] lengthPrefix(byte[] data) {
        if (data == null) {
            return new byte[]{0, 0};
        } else {
            return ByteUtil.BigEndianUtil.toLittleEndianBytes(data.length, 2);
        }
    }

    static Arcus2Response parseResponse(byte[] data) throws IOException {
        // A body shorter than two bytes cannot name a command and is rejected.
        if (data == null || data.length < 2) {
            throw new IOException("Error on parse response");
        }
        Arcus2.PinPadCmd cmd = Arcus2.PinPadCmd.valueOf(data);
        int payloadOffset = cmd.getValue().length();
        // The payload starts after as many bytes as the command value has characters; for example,
        // a two-character value in a ten-byte body leaves an eight-byte payload.
        return new Arcus2Response(cmd, ByteUtil.copyRange(data, payloadOffset, data.length - payloadOffset));
    }
}
