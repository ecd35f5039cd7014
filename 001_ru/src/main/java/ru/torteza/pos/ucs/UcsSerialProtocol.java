/*
 * Runs the framed serial exchange with the terminal. A send opens with ENQ and waits for ACK, then
 * writes STX, the data, ETX and an XOR checksum, expects another ACK and closes with EOT. A
 * receive acknowledges the terminal's ENQ, reads a framed reply, checks its checksum and
 * acknowledges it. Each step sets its own port timeout before reading, and a wrong ACK after ENQ
 * or after the frame becomes an IOException.
 */
package ru.torteza.pos.ucs;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.io.ByteUtil;
import ru.torteza.io.ByteUtil.AsciiUtil;
import ru.torteza.io.StartByteParser;
import ru.torteza.io.StartSequenceParser;
import ru.torteza.io.StopSequenceParser;
import ru.torteza.io.serial.SerialPort;

class UcsSerialProtocol {
    /**
     * Two-byte markers, DLE then STX or ETX (16 then 2 or 3), that open and close each frame.
     */
    static final byte[] STX = new byte[]{16, 2};
    static final byte[] ETX = new byte[]{16, 3};
    private final SerialPort port;
    private final Logger logger = LoggerFactory.getLogger(UcsSerialProtocol.class);

    UcsSerialProtocol(SerialPort port) {
        if(port == null) {
            throw new IllegalArgumentException("Port is null");
        } else {
            this.port = port;
        }
    }

    UcsResponse send(byte[] cmd, boolean waitAnswer) throws IOException {
        if(cmd == null) {
            throw new IllegalArgumentException("Data is null");
        } else {
            this.logger.debug("Request to send data: {}", ByteUtil.toHex(cmd));
            this.startMessaging();
            this.writeMessage(wrapMessage(cmd));
            // EOT closes the outgoing message
            this.logger.debug(">> {}", ByteUtil.toHex(new byte[]{4}));
            this.port.write((byte)4);
            // With waitAnswer false nothing is read and null is returned; otherwise receive may
            // still return null when nothing is pending.
            return !waitAnswer?null:this.receive();
        }
    }

    private void startMessaging() throws IOException {
        try {
            // ENQ, the terminal must answer with ACK
            this.logger.debug(">> {}", ByteUtil.toHex(new byte[]{5}));
            this.port.write((byte)5);
            this.port.setTimeout(3000);
            int answer = this.port.readByte();
            this.logger.debug("<< {}", ByteUtil.formatHexInts(new int[]{answer}));
            if(answer != 6) {
                throw new IOException("Error on start sending message");
            }
        } catch (IOException e) {
            this.logger.debug(">> {}", ByteUtil.toHex(new byte[]{4}));
            this.port.write((byte)4);
            throw new IOException("Error on start messaging", e);
        }
    }

    private void writeMessage(byte[] data) throws IOException {
        this.logger.debug(">> {}", ByteUtil.toHex(data));
        this.port.write(data);
        this.port.setTimeout(3000);
        int answer = this.port.readByte();
        this.logger.debug("<< {}", ByteUtil.formatHexInts(new int[]{answer}));
        if(answer != 6) {
            throw new IOException("Error on write message");
        }
    }

    UcsResponse receive() throws IOException {
        // waitForAnswer returns true when no bytes are waiting, and then no reply is read.
        if(this.waitForAnswer()) {
            return null;
        }
        UcsResponse response = this.readResponse();
        this.logger.debug("Response: {}", response);
        return response;
    }

    /**
     * Returns true when the terminal has nothing to send.
     */
    boolean waitForAnswer() throws IOException {
        this.logger.trace("Start waiting for answer");
        this.port.setTimeout(100);
        // The decision rests on available at this moment; the 100 ms timeout only limits the
        // following read of the ENQ.
        if(this.port.available() == 0) {
            return true;
        } else {
            byte[] readed = this.port.read(new StartByteParser((byte)5, 1));
            this.logger.debug("<< {}", ByteUtil.toHex(readed));
            this.logger.debug(">> {}", ByteUtil.toHex(new byte[]{6}));
            this.port.write((byte)6);
            return false;
        }
    }

    private UcsResponse readResponse() throws IOException {
        this.port.setTimeout(5000);
        // Waits up to 5 s for the STX pair, then reads the body with a 200 ms timeout up to and
        // including ETX, at most 272 bytes.
        this.port.read(new StartSequenceParser(STX, 2));
        this.logger.debug("<< {}", ByteUtil.toHex(STX));
        this.port.setTimeout(200);
        byte[] data = this.port.read(new StopSequenceParser(ETX, 272));
        this.logger.debug("<< {}", ByteUtil.toHex(data));
        // The byte after ETX is the checksum; after the ACK, one more byte is read and only
        // logged.
        int lrc = this.port.readByte();
        this.logger.debug("<< {}", ByteUtil.formatHexInts(new int[]{lrc}));
        this.logger.debug(">> {}", ByteUtil.toHex(new byte[]{6}));
        this.port.write((byte)6);
        this.logger.debug("<< {}", ByteUtil.formatHexInts(new int[]{this.port.readByte()}));
        // The read body still ends with the two ETX bytes, which are cut off here because the
        // checksum covers only the payload, as wrapMessage computes it.
        return parseMessage(ByteUtil.copyRange(data, 0, data.length - 2), ByteUtil.toByte(lrc));
    }

    static byte[] wrapMessage(byte[] data) {
        // Example: data {1, 2, 3} becomes 16, 2, 1, 2, 3, 16, 3, 0, since 1 ^ 2 ^ 3 = 0.
        return ByteUtil.concat(new byte[][]{STX, data, ETX, {calculateLrc(data)}});
    }

    static byte calculateLrc(byte[] data) {
        byte lrc = 0;

        for(byte b : data) {
            lrc ^= b;
        }

        return lrc;
    }

    static UcsResponse parseMessage(byte[] data, byte lrc) throws IOException {
        checkLrc(data, lrc);
        // Bytes 0 to 1 are the command type and bytes 2 to 11 the ASCII terminal id; the data
        // starts at offset 14, and bytes 12 and 13 are not read.
        return new UcsResponse(getCmdType(data), getTerminalId(data), ByteUtil.copyRange(data, 14, data.length - 14));
    }

    static void checkLrc(byte[] data, byte lrc) throws IOException {
        byte actualLrc = calculateLrc(data);
        if(actualLrc != lrc) {
            throw new IOException("Lrc is corrupted");
        }
    }

    static UCS.CmdType getCmdType(byte[] data) {
        return UCS.CmdType.valueOf(ByteUtil.copyRange(data, 0, 2));
    }

    static String getTerminalId(byte[] data) {
        return AsciiUtil.toAsciiRange(data, 2, 10);
    }
}
