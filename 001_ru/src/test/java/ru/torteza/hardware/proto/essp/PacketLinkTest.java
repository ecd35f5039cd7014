/*
 * Checks PacketLink framing by feeding bytes one at a time to a FrameReader. It covers building a
 * frame, byte stuffing, restarting on a fresh start byte and rejecting a bad checksum. Two tests
 * go through SspDevice and SspPortSupport to check that an answer with the wrong sequence flag, or
 * an encrypted answer with an old packet count, is refused.
 */
package ru.torteza.hardware.proto.essp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

import ru.torteza.io.ByteUtil;

class PacketLinkTest {

    @Test
    void syncFrameCarriesCrcLowByteFirst() {
        // The start byte, the first argument as given, the payload length and the payload, then
        // two checksum bytes, low byte first.
        assertArrayEquals(ByteUtil.toBytes(0x7F, 0x80, 0x01, 0x11, 0x65, 0x82),
                PacketLink.buildFrame(0x80, ByteUtil.toBytes(0x11)));
    }

    @Test
    void stuffedBytesAreReadBackOnce() throws IOException {
        byte[] payload = ByteUtil.toBytes(0xF0, 0x7F, 0x01);
        byte[] frame = PacketLink.buildFrame(0x00, payload);
        // The 0x7F inside the payload is doubled in the frame, while the length byte still says 3,
        // the unstuffed count.
        assertArrayEquals(ByteUtil.toBytes(0x7F, 0x00, 0x03, 0xF0, 0x7F, 0x7F, 0x01), ByteUtil.copyRange(frame, 0, 7));
        // getData begins with the byte after the start byte, so the payload sits at index 2, after
        // that byte and the length.
        assertArrayEquals(payload, ByteUtil.copyRange(read(frame), 2, 3));
    }

    @Test
    void loneStxStartsThePacketAgain() throws IOException {
        byte[] frame = PacketLink.buildFrame(0x80, ByteUtil.toBytes(0xF0, 0x05));
        // The stream holds a junk byte and the head of a packet, then a whole frame. Its lone 0x7F
        // makes the reader drop the partial packet and start over.
        byte[] stream = ByteUtil.concat(ByteUtil.toBytes(0x13, 0x7F, 0x80, 0x05), frame);
        assertArrayEquals(ByteUtil.copyFrom(frame, 1), read(stream));
    }

    @Test
    void corruptedPacketIsRejected() {
        byte[] frame = PacketLink.buildFrame(0x80, ByteUtil.toBytes(0xF0, 0x05));
        // Index 4 is the second payload byte, so the checksum no longer matches.
        frame[4] = 0x06;
        assertThrows(IOException.class, () -> read(frame));
    }

    @Test
    void answerWithOtherSequenceFlagIsRefused() throws IOException {
        SspPortSupport port = new SspPortSupport();
        SspDevice device = new SspDevice(port, 0, LoggerFactory.getLogger(PacketLinkTest.class));
        assertEquals(0, device.sync().getCode());
        assertEquals(12345, device.getSerial().getData());
        port.lostSequence = true;
        assertThrows(WrongSequenceException.class, device::getSerial);
    }

    @Test
    void encryptedAnswerWithOldCountIsRefused() throws IOException {
        SspPortSupport port = new SspPortSupport();
        SspDevice device = new SspDevice(port, 0, LoggerFactory.getLogger(PacketLinkTest.class));
        device.sync();
        // After the key exchange, getSerial goes over the encrypted link, so the stale count
        // applies to it.
        assertEquals(0, device.initCrypto(SspDevice.initVector).getCode());
        assertEquals(12345, device.getSerial().getData());
        port.staleCount = true;
        assertThrows(IOException.class, device::getSerial);
    }

    /**
     * Feeds the stream as the port does; the packet must end on the last byte.
     */
    private static byte[] read(byte[] stream) throws IOException {
        PacketLink.FrameReader reader = new PacketLink.FrameReader();
        for (int i = 0; i < stream.length; i++) {
            // feed returns false once the packet is complete; the check makes sure this happens on
            // the last byte and not earlier.
            if (!reader.feed(stream[i], null)) {
                if (i != stream.length - 1) {
                    fail("Packet ended at " + i);
                }
                return reader.getData();
            }
        }
        // fail is generic and never returns normally, which lets it stand as the return value.
        return fail("Packet not complete");
    }
}
