/*
 * Plays a note validator on the far end of a serial port for the SSP tests. Each frame the driver
 * writes is unstuffed and answered at once, and the reply frame is queued byte by byte in toHost
 * for later read calls, so a read only sees replies already produced. Encrypted packets are
 * decrypted with the key from the key exchange, answered by the same command switch and encrypted
 * again. Flags set by tests distort replies, while enabled and disables record what the driver
 * sent.
 */
package ru.torteza.hardware.proto.essp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import ru.torteza.io.ByteUtil;
import ru.torteza.io.serial.Flush;
import ru.torteza.io.serial.SerialPort;

/**
 * Test helper: a note validator on SSP behind a serial port, with one RUB 100 channel. It answers
 * the key exchange and encrypted packets; poll answers hand out the queued events.
 */
public class SspPortSupport extends SerialPort {

    /**
     * Event bytes for poll answers, one entry per poll, queued on the test thread and taken on the
     * driver thread.
     */
    public final Queue<byte[]> events = new ConcurrentLinkedQueue<>();
    /**
     * Answers with the other sequence flag, as a device that missed a packet.
     */
    public volatile boolean lostSequence;
    /**
     * Encrypted answers carry the count of the packet before, as a repeated old answer.
     */
    public volatile boolean staleCount;
    /**
     * Set by enable, cleared by disable; disables counts the disables.
     */
    public volatile boolean enabled;
    public final AtomicInteger disables = new AtomicInteger();
    /**
     * Bytes waiting for the host to read, touched only inside the synchronized read and write.
     */
    private final Deque<Byte> toHost = new ArrayDeque<>();
    private long generator;
    private long modulus;
    /**
     * AES key from the last key exchange. close clears it, so after a reopen any encrypted packet
     * fails until the exchange is done again.
     */
    private SecretKeySpec key;

    public SspPortSupport() {
        super("fake");
    }

    @Override
    public void open() {
    }

    @Override
    public void close() {
        key = null;
    }

    @Override
    public void flush(Flush flush) {
    }

    @Override
    public void setTimeout(int timeout) {
    }

    @Override
    public synchronized byte[] read(int count) throws IOException {
        if (toHost.size() < count) {
            // A read asking for more bytes than are queued fails as a port timeout would, and it
            // leaves the queued bytes in place.
            throw new IOException("Timeout");
        }
        byte[] data = new byte[count];
        for (int i = 0; i < count; i++) {
            data[i] = toHost.poll();
        }
        return data;
    }

    @Override
    public synchronized void write(byte... frame) throws IOException {
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        // Skips the start byte and drops the second byte of each doubled 0x7F. What remains is the
        // address byte, the length, the payload and the checksum.
        for (int i = 1; i < frame.length; i++) {
            packet.write(frame[i]);
            if (frame[i] == 0x7F) {
                i++;
            }
        }
        byte[] p = packet.toByteArray();
        // p[1] is the payload length; the checksum is not checked here.
        byte[] payload = ByteUtil.copyRange(p, 2, p[1]);
        byte[] reply;
        // A payload that starts with 0x7E is handled as an encrypted packet.
        if (payload[0] == 0x7E) {
            byte[] plain = crypt(Cipher.DECRYPT_MODE, ByteUtil.copyFrom(payload, 1));
            // Decrypted layout as read here: the length at index 0, a four-byte count at 1, the
            // command at 5, and its data after that, length minus one bytes long.
            byte[] answer = answer(plain[5] & 0xFF, ByteUtil.copyRange(plain, 6, plain[0] - 1));
            byte[] inner = EncryptedTransportLayer.buildPacket(answer[0], ByteUtil.copyFrom(answer, 1),
                    ByteUtil.LittleEndianUtil.readLittleEndianLong(plain, 1, 4) - (staleCount ? 1 : 0));
            reply = ByteUtil.concat(ByteUtil.toBytes(0x7E), crypt(Cipher.ENCRYPT_MODE, inner));
        } else {
            reply = answer(payload[0] & 0xFF, ByteUtil.copyFrom(payload, 1));
        }
        // With lostSequence, the XOR with 0x80 flips the sequence flag, so an address byte of 0x80
        // goes back as 0x00 and the reverse.
        for (byte b : PacketLink.buildFrame((p[0] & 0xFF) ^ (lostSequence ? 0x80 : 0), reply)) {
            toHost.add(b);
        }
    }

    private byte[] answer(int command, byte[] data) throws IOException {
        switch (command) {
            case 0x0C:
                return ByteUtil.toBytes(0xF0, 0, 0, 0x30, 0x39);
            case 0x20:
            case 0x21:
                return ByteUtil.concat(ByteUtil.toBytes(0xF0), "NV02004".getBytes());
            case 0x05:
                return ByteUtil.concat(ByteUtil.toBytes(0xF0, 0x00), "0400RUB".getBytes(), ByteUtil.toBytes(0, 0, 0, 1, 100, 2, 0, 0, 100, 6),
                        "RUB".getBytes(), ByteUtil.toBytes(100, 0, 0, 0));
            case 0x4A:
                // Generator and modulus must arrive before the 0x4C exchange that uses them.
                generator = ByteUtil.LittleEndianUtil.readLittleEndianLong(data, 0, 8);
                return ByteUtil.toBytes(0xF0);
            case 0x4B:
                modulus = ByteUtil.LittleEndianUtil.readLittleEndianLong(data, 0, 8);
                return ByteUtil.toBytes(0xF0);
            case 0x4C: {
                // Diffie-Hellman with a fixed secret. The host's value raised to the secret, mod
                // modulus, gives the shared value; the generator raised to the secret gives this
                // side's reply.
                BigInteger secret = BigInteger.valueOf(12345);
                BigInteger n = BigInteger.valueOf(modulus);
                long agreed = BigInteger.valueOf(ByteUtil.LittleEndianUtil.readLittleEndianLong(data, 0, 8)).modPow(secret, n).longValue();
                // Eight bytes from initVector and eight from the shared value make a 16-byte AES
                // key.
                key = new SecretKeySpec(ByteUtil.concat(ByteUtil.LittleEndianUtil.toBigEndianBytes(SspDevice.initVector, 8),
                        ByteUtil.LittleEndianUtil.toBigEndianBytes(agreed, 8)), "AES");
                return ByteUtil.concat(ByteUtil.toBytes(0xF0),
                        ByteUtil.LittleEndianUtil.toBigEndianBytes(BigInteger.valueOf(generator).modPow(secret, n).longValue(), 8));
            }
            case 0x0A:
                enabled = true;
                return ByteUtil.toBytes(0xF0);
            case 0x09:
                enabled = false;
                disables.incrementAndGet();
                return ByteUtil.toBytes(0xF0);
            case 0x07: {
                // Each queued event is handed out once; with none queued, the answer is the
                // leading byte alone.
                byte[] next = events.poll();
                return ByteUtil.concat(ByteUtil.toBytes(0xF0), next == null ? new byte[0] : next);
            }
            default:
                return ByteUtil.toBytes(0xF0);
        }
    }

    private byte[] crypt(int mode, byte[] data) throws IOException {
        try {
            // ECB without padding, so the data must be whole 16-byte blocks. Any cipher error, a
            // missing key included, becomes an IOException.
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode, key);
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
