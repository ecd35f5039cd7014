/*
 * Wraps validator commands in encrypted packets and unwraps the replies. sendCommandWithTimeout
 * advances a per-instance counter, and buildPacket lays out length, counter, command, data and
 * CRC, padded to 16-byte blocks. encrypt runs the packet through the cipher with the byte-reversed
 * key, and PacketLink sends it under marker 0x7E. A reply starting with 0x7E is decrypted, its CRC
 * and counter are checked, and its payload is cut out; any other reply is returned unchanged. The
 * counter and the cipher are plain mutable fields with no locking, so calls on one instance must
 * not overlap.
 */
package ru.torteza.hardware.proto.essp;

import java.io.IOException;
import java.security.InvalidKeyException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;

import ru.torteza.io.ByteUtil;

/**
 *
 * Транспорт для шифрованного обмена с купюрниками
 *
 * @see PacketLink
 */
class EncryptedTransportLayer {

    private final PacketLink transportLayer;

    private final Logger logger;

    private final SecretKeySpec aesKey;

    private final Cipher cipher;

    /**
     * Starts at -1 so that the first command goes out with counter 0. It is advanced before each
     * packet and must equal the counter carried in the reply.
     */
    private long sequence = -1;

    public EncryptedTransportLayer(PacketLink tp, Cipher cipher, byte[] aesKey, Logger log){
        if (tp == null) {
            throw new NullPointerException("eSSPTransportLayer");
        }

        if (aesKey == null) {
            throw new NullPointerException("key");
        }

        if (cipher == null) {
            throw new NullPointerException("Cipher is null");
        }

        if (aesKey.length != 16) {
            throw new IllegalArgumentException("Key size must be 16 byte length");
        }

        if (log == null){
            throw new NullPointerException("Logger");
        }

        this.transportLayer = tp;


        // The key is kept with its 16 bytes in reverse order, so the caller's byte 15 becomes the
        // first AES key byte.
        byte[] revKey = new byte[16];

        for (int i=0;i<16;i++) {
            revKey[i] = aesKey[15-i];
        }

        this.cipher = cipher;
        this.aesKey = new SecretKeySpec(revKey, "AES");

        this.logger = log;
    }

    /**
     * Passes a fixed timeout of 1000, in whatever unit PacketLink.sendWithTimeout uses.
     */
    public byte[] sendCommand(int command, byte[] data, int attempts) throws IOException {
        return sendCommandWithTimeout(command, data, attempts, 1000);
    }

    public byte[] sendCommandWithTimeout(int command, byte[] data, int attempts, int timeout) throws IOException {
        // The counter is advanced before the packet is built, so an exchange that fails still uses
        // up a value. It wraps to 0 after 4294967199, because (4294967199 + 1) % 4294967200 = 0.
        sequence =  (sequence + 1) % 4294967200L;

        if (logger.isDebugEnabled()) {
            logger.debug("host seq={}", sequence);
        }

        final byte[] packet = buildPacket(command, data, sequence);
        if (logger.isDebugEnabled()) {
            logger.debug(">p={}", ByteUtil.toHex(packet));
        }

        final byte[] encryptedPacket = encrypt(packet);

        if (logger.isDebugEnabled()) {
            logger.debug(">c={}", ByteUtil.toHex(encryptedPacket));
        }

        // 0x7E marks an encrypted packet
        byte[] result = transportLayer.sendWithTimeout(0x7E, encryptedPacket, attempts, timeout);
        if (logger.isDebugEnabled()) {
            logger.debug("<c={}", ByteUtil.toHex(result));
        }

        // Only a reply whose first byte is the marker is decrypted, and decrypt skips that marker
        // byte.
        if (ByteUtil.toUnsignedInt(result[0]) == 0x7E) {
            byte[] encrypted = decrypt(result);

            if (logger.isDebugEnabled()) {
                logger.debug("<p={}", ByteUtil.toHex(encrypted));
            }

            if (!Crc.verify(encrypted, 0)) {
                throw new IOException("Crc of crypto package s't correct: " + ByteUtil.toHex(encrypted));
            }

            // Bytes 1 to 4 of the decrypted block hold the reply counter. It is read as a signed
            // int and widened as unsigned, so it can match counters above 2^31.
            final int hardwareSeq = ByteUtil.LittleEndianUtil.readLittleEndianInt(encrypted, 1, 4);
            if (logger.isDebugEnabled()) {
                logger.debug("hardware seq={}", hardwareSeq);
            }
            // A reply must carry the count of the packet it answers; an old or replayed one does not
            if (Integer.toUnsignedLong(hardwareSeq) != sequence) {
                throw new IOException("Wrong sequence of crypto package: " + hardwareSeq + ", expected: " + sequence);
            }

            // Byte 0 gives the payload length, and the payload starts after the four counter
            // bytes. For example, a length byte of 3 returns bytes 5 to 7.
            final byte[] reply = new byte[ByteUtil.toUnsignedInt(encrypted[0])];
            System.arraycopy(encrypted, 5, reply, 0, reply.length);

            return reply;
        }

        return result;
    }

    private byte[] encrypt(byte[] packet) throws IOException {
        try {
            // The cipher is re-initialised on each call, which lets encrypt and decrypt share one
            // Cipher. Only update is called, and it is fed whole 16-byte blocks from buildPacket.
            cipher.init(Cipher.ENCRYPT_MODE, aesKey);
            return cipher.update(packet);
        } catch (InvalidKeyException e) {
            throw new IOException(e);
        }
    }

    private byte[] decrypt(byte[] data) throws IOException {
        try {
            cipher.init(Cipher.DECRYPT_MODE, aesKey);
            return cipher.update(data, 1, data.length - 1);
        } catch (InvalidKeyException e) {
            throw new IOException(e);
        }
    }


    /**
     * Byte 0 holds the data length plus one for the command byte; bytes 1 to 4 hold the counter,
     * byte 5 the command, then the data, zero padding and a 2-byte CRC in the last two bytes. The
     * fixed 8 are 1 length, 4 counter, 1 command and 2 CRC, rounded up to a multiple of 16. For
     * example, 3 data bytes give 11, padded to 16, with length byte 4 and the CRC at 14 and 15.
     */
    static byte[] buildPacket(int command, byte[] data, long sequence) {
        int packetLength = 8 + (data == null ? 0 : data.length);
        byte[] result = new byte[packetLength + (packetLength % 16 == 0 ? 0 : 16 - packetLength % 16)];

        result[0] = ByteUtil.toByte(packetLength - 8 + 1);

        ByteUtil.LittleEndianUtil.writeBigEndian(sequence, 4, result, 1);

        result[5] = ByteUtil.toByte(command);
        if (data != null) {
            System.arraycopy(data, 0, result, 6, data.length);
        }

        ByteUtil.LittleEndianUtil.writeBigEndian(Crc.compute(result, 0), 2, result, result.length - 2);

        return result;
    }
}
