/*
 * Frames SSP commands for a serial port and reads back the matching reply, retrying on failure.
 * sendWithTimeout puts the command byte in front of the data and builds one frame with buildFrame.
 * Then, on each attempt, it flushes the port, writes the frame and lets a FrameReader collect one
 * unstuffed, CRC-checked packet. All calls on an instance share one sequence flag, which toggles
 * only after a reply with a matching sequence byte; resetSequence sets it back. The flag is plain
 * unsynchronized state.
 */
package ru.torteza.hardware.proto.essp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.slf4j.Logger;

import ru.torteza.io.ByteReader;
import ru.torteza.io.ByteUtil;
import ru.torteza.io.FrameParser;
import ru.torteza.io.serial.Flush;
import ru.torteza.io.serial.SerialPort;

/**
 * SSP packets on a serial port: STX 0x7F, sequence flag with address, length, data and CRC; every
 * 0x7F after STX is sent twice. A repeated command keeps its sequence flag, an answered one
 * toggles it.
 */
class PacketLink {

    static final int STX = 0x7F;

    private final SerialPort port;

    private final int address;

    private final Logger logger;

    /**
     * Bit 7 of the sequence/address byte; it alternates between 0x80 and 0x00 after each answered
     * command.
     */
    private int sequence = 0x80;

    PacketLink(SerialPort port, int address, Logger log) {
        this.port = port;
        this.address = address;
        this.logger = log;
    }

    /**
     * The sync command starts a new sequence: it is sent with the flag set.
     */
    void resetSequence() {
        sequence = 0x80;
    }

    /**
     * Sends the command and returns the data of the reply, its generic response byte first.
     */
    byte[] sendWithTimeout(int command, byte[] data, int attempts, int timeout) throws IOException {
        // One command byte followed by the data; when data is null, the command goes out alone.
        byte[] payload = new byte[1 + (data == null ? 0 : data.length)];
        payload[0] = ByteUtil.toByte(command);
        if (data != null) {
            System.arraycopy(data, 0, payload, 1, data.length);
        }
        // Fixed before the retry loop, so every attempt resends the same frame with the same flag;
        // address 0 with the flag set gives 0x80.
        int seqId = sequence | address;
        byte[] frame = buildFrame(seqId, payload);
        // Holds the last IOException; if attempts is zero or less, the loop never runs and the
        // final throw raises NullPointerException.
        IOException error = null;
        for (int n = 0; n < attempts; n++) {
            try {
                if (logger.isDebugEnabled()) {
                    logger.debug(">>{}", ByteUtil.toHex(frame));
                }
                // Clears stale bytes in both directions so the reply read next belongs to this
                // frame.
                port.flush(Flush.RxTx);
                port.setTimeout(timeout);
                port.write(frame);
                // Each attempt gets a new FrameReader, so partial bytes from a failed try are
                // never reused.
                byte[] reply = port.read(new FrameReader());
                if (logger.isDebugEnabled()) {
                    logger.debug("<<{}", ByteUtil.toHex(reply));
                }
                // reply[0] is the echoed sequence/address byte; a mismatch leaves through the
                // first catch at once, with no further attempts.
                if (ByteUtil.toUnsignedInt(reply[0]) != seqId) {
                    throw new WrongSequenceException("Sent " + ByteUtil.toHex(ByteUtil.toByte(seqId)) + ", answered " + ByteUtil.toHex(reply[0]));
                }
                // Toggled only after a matching reply, so a failed attempt keeps the flag for the
                // retry.
                sequence ^= 0x80;
                // Skips the sequence and length bytes and returns the next length bytes; for
                // example, reply 80 02 F0 01 plus the CRC gives F0 01.
                return ByteUtil.copyRange(reply, 2, ByteUtil.toUnsignedInt(reply[1]));
            } catch (WrongSequenceException e) {
                throw e;
            } catch (IOException e) {
                error = e;
            }
        }
        throw error;
    }

    static byte[] buildFrame(int seqId, byte[] payload) {
        // Four extra bytes: sequence, a one-byte length, and two CRC bytes at the end.
        byte[] packet = new byte[payload.length + 4];
        packet[0] = ByteUtil.toByte(seqId);
        packet[1] = ByteUtil.toByte(payload.length);
        System.arraycopy(payload, 0, packet, 2, payload.length);
        // The CRC covers sequence, length and payload, because Crc.compute stops before the last
        // two bytes; Crc.verify expects the low byte second to last and the high byte last.
        ByteUtil.LittleEndianUtil.writeBigEndian(Crc.compute(packet, 0), 2, packet, packet.length - 2);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // STX itself is written once; only the bytes after it are doubled, so a CRC byte 0x7F goes
        // out as 7F 7F.
        out.write(STX);
        for (byte b : packet) {
            out.write(b);
            if (ByteUtil.toUnsignedInt(b) == STX) {
                out.write(b);
            }
        }
        return out.toByteArray();
    }

    /**
     * Reads one packet and gives it without STX and stuffing: sequence, length, data, CRC. A single
     * 0x7F inside starts the packet anew.
     */
    static class FrameReader implements FrameParser {

        private final ByteArrayOutputStream packet = new ByteArrayOutputStream();
        /**
         * started means STX has been seen; stuffed means a 0x7F arrived and is waiting to learn
         * whether its pair follows.
         */
        private boolean started;
        private boolean stuffed;
        /**
         * Counts bytes dropped before STX was found.
         */
        private int skipped;

        @Override
        public boolean feed(byte value, ByteReader reader) throws IOException {
            int b = ByteUtil.toUnsignedInt(value);
            if (!started) {
                started = b == STX;
                // Up to 255 leading non-STX bytes are dropped silently; the 256th raises
                // IOException.
                if (!started && ++skipped > 255) {
                    throw new IOException("Can't find STX");
                }
                return true;
            }
            // The first 0x7F after STX is held back until the next byte shows whether it was
            // doubled or was a new STX.
            if (b == STX && !stuffed) {
                stuffed = true;
                return true;
            }
            if (stuffed) {
                stuffed = false;
                // A lone 0x7F followed by another byte was a fresh STX, so the bytes gathered so
                // far are dropped and b starts the new packet.
                if (b != STX) {
                    packet.reset();
                }
            }
            packet.write(b);
            byte[] data = packet.toByteArray();
            // The packet is complete once length + 4 bytes are held (sequence, length, data, two
            // CRC bytes); a length byte of 2 needs 6 bytes.
            if (data.length < 2 || data.length < ByteUtil.toUnsignedInt(data[1]) + 4) {
                return true;
            }
            if (!Crc.verify(data, 0)) {
                throw new IOException("Wrong CRC: " + ByteUtil.toHex(data));
            }
            // Returning false ends the read; getData then returns the packet without STX or
            // stuffing.
            return false;
        }

        @Override
        public byte[] getData() {
            return packet.toByteArray();
        }
    }
}
