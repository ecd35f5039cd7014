/*
 * Frames messages for the terminal's serial link and runs the byte-level handshake. A frame is the
 * START byte, a two-byte body length, the body and a checksum from Crc. sendFrame writes a frame
 * and requires a single ACK byte in reply. receiveMessage reads a header, then the body plus two
 * checksum bytes, answers ACK or NACK, and hands the body to ResponseParser. Two timeouts apply:
 * timeout for the handshake byte and the header, readTimeout for the rest of an incoming frame.
 */
package ru.torteza.pos.inpassa;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.io.ByteUtil;
import ru.torteza.io.StartByteParser;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.pos.inpassa.Inpas.FieldType;

class FrameChannel {

    // frame start marker and handshake bytes
    private static final byte START = 2;
    private static final byte NACK = 4;
    private static final byte ACK = 6;

    private final SerialPort port;
    private final Logger log = LoggerFactory.getLogger(FrameChannel.class);

    /**
     * Both values are milliseconds and are applied with port.setTimeout before each read;
     * InpassaDevice.resetTimeouts lowers both to 1000.
     */
    private int timeout = 5000;
    private int readTimeout = 10000;

    FrameChannel(SerialPort port) {
        if(port == null)
            throw new IllegalArgumentException("Port is null");
        this.port = port;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    Map<FieldType, byte[]> request(byte[] message) throws IOException {
        return transfer(message, true);
    }

    Map<FieldType, byte[]> transfer(byte[] message, boolean waitResponse) throws IOException {
        sendFrame(buildFrame(message));
        if(waitResponse)
            return receiveMessage();
        // Callers that pass false get null, not an empty map.
        return null;
    }

    void sendFrame(byte[] data) throws IOException {
        log.debug(">> {}", ByteUtil.toHex(data));
        port.write(data);
        port.setTimeout(timeout);
        int response = port.readByte();
        log.debug("<< {}", ByteUtil.formatHexInts(new int[]{response}));
        // Any byte other than ACK is answered with NACK and raises IOException; the frame is not
        // sent again here.
        if(response != ACK) {
            log.debug(">> {}", ByteUtil.toHex(new byte[]{NACK}));
            port.write(NACK);
            throw new IOException("Error on write message");
        }
    }

    Map<FieldType, byte[]> receiveMessage() throws IOException {
        // With no bytes buffered, an empty map is returned at once instead of blocking, so
        // InpassaDevice.waitForResponse can keep polling.
        if(port.available() == 0)
            return new EnumMap<>(FieldType.class);

        port.setTimeout(timeout);
        // The 3 given with START matches the header that decodeLength reads: the START byte plus
        // two length bytes.
        byte[] header = port.read(new StartByteParser(START, 3));
        log.debug("<< {}", ByteUtil.toHex(header));

        port.setTimeout(readTimeout);
        // body is followed by a two-byte checksum
        byte[] body = port.read(decodeLength(header) + 2);
        log.debug("<< {}", ByteUtil.toHex(body));

        // The checksum is checked over the header and the whole body, including its trailing two
        // bytes. Those two bytes are then cut off before the fields are parsed.
        if(Crc.isValid(ByteUtil.concat(new byte[][]{header, body}))) {
            log.debug(">> {}", ByteUtil.toHex(new byte[]{ACK}));
            port.write(ACK);
            return ResponseParser.parseFields(ByteUtil.copyRange(body, 0, body.length - 2));
        }
        log.debug(">> {}", ByteUtil.toHex(new byte[]{NACK}));
        port.write(NACK);
        throw new IOException("Error on read message, reason: wrong crc");
    }

    static byte[] buildFrame(byte[] message) {
        byte[] frame = ByteUtil.concat(new byte[][]{{START}, encodeLength(message), message});
        return ByteUtil.concat(new byte[][]{frame, Crc.calculate(frame)});
    }

    static byte[] encodeLength(byte[] message) {
        if(message == null)
            throw new IllegalArgumentException("Data is null");
        // Capping the length at 65530 keeps it within the two bytes written for it.
        if(message.length > 65530)
            throw new IllegalArgumentException("Data length must be in range 0..65530");
        return ByteUtil.LittleEndianUtil.toBigEndianBytes(message.length, 2);
    }

    static int decodeLength(byte[] header) {
        if(header == null)
            throw new IllegalArgumentException("Data is null");
        if(header.length < 3)
            throw new IllegalArgumentException("Wrong data length");
        // Reads the two bytes after START as the body length; the two checksum bytes are not
        // included in it.
        return ByteUtil.LittleEndianUtil.readLittleEndianInt(header, 1, 2);
    }

}
