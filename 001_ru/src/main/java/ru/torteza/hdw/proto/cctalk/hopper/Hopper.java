/*
 * Drives one hopper through a shared CcTalkConnection, passing its own id to exchange as the
 * target address, so several Hopper objects can use one connection. Each request method sends a
 * fixed header with a small data block and reads leading reply bytes as unsigned values into a
 * HopperStatus, a VariableSet or an int. logStatusRegisters sends nothing: it only interprets two
 * register bytes it is given and logs one line for each set bit.
 */
package ru.torteza.hdw.proto.cctalk.hopper;

import java.io.IOException;

import org.slf4j.Logger;

import ru.torteza.hdw.proto.cctalk.CcTalkConnection;
import ru.torteza.io.ByteUtil;

/**
 * Hopper device under ccTalk control.
 */
public class Hopper {

    private final CcTalkConnection connection;
    private final int hopperId;
    private final Logger logger;

    public Hopper(final CcTalkConnection connection, final int hopperId, final Logger logger) {
        if (connection == null)
            throw new IllegalArgumentException("Connection is null");
        // The id is the target address for every exchange here, so it is limited to 3..9.
        if (hopperId < 3 || hopperId > 9)
            throw new IllegalArgumentException("HopperId must be in range 3..9, but has value: "
                    + hopperId);
        if (logger == null)
            throw new IllegalArgumentException("Logger is null");

        this.connection = connection;
        this.hopperId = hopperId;
        this.logger = logger;
    }

    public HopperStatus getStatus() throws IOException {
        // The reply must hold at least 4 bytes, or indexing throws ArrayIndexOutOfBoundsException.
        byte[] data = connection.exchange(0xa6, null, false, hopperId, null);
        return new HopperStatus(
                ByteUtil.toUnsignedInt(data[0]),
                ByteUtil.toUnsignedInt(data[1]),
                ByteUtil.toUnsignedInt(data[2]),
                ByteUtil.toUnsignedInt(data[3])
                );
    }

    public int setEncryptionKey(final byte[] key, final int bits) throws IOException {
        if (key == null || key.length != 8)
            throw new IllegalArgumentException("Key");
        byte[] request = new byte[9];
        // Each key byte is sent inverted: 0x12 goes out as 0xff - 0x12 = 0xed.
        for (int ii = 0; ii < 8; ii++)
            request[ii] = ByteUtil.truncateToByte(0xff - ByteUtil.toUnsignedInt(key[ii]));
        request[8] = ByteUtil.truncateToByte(bits);
        byte[] data = connection.exchange(0xa7, request, false, hopperId, null);
        return ByteUtil.toUnsignedInt(data[0]);
    }

    public int verifyEncryptionKey(final byte[] key, final int bits) throws IOException {
        if (key == null || key.length != 8)
            throw new IllegalArgumentException("Key");
        // Uses the same header as setEncryptionKey, but the key bytes are copied unchanged.
        byte[] request = new byte[key.length + 1];
        System.arraycopy(key, 0, request, 0, key.length);
        request[8] = ByteUtil.truncateToByte(bits);
        byte[] data = connection.exchange(0xa7, request, false, hopperId, null);
        return ByteUtil.toUnsignedInt(data[0]);
    }

    public int setPayoutKey(final byte[] key, final int bits) throws IOException {
        // Only the length is checked, so a null key throws NullPointerException here.
        if (key.length != 3)
            throw new IllegalArgumentException("Key");
        byte[] request = new byte[4];
        System.arraycopy(key, 0, request, 0, key.length);
        request[3] = ByteUtil.truncateToByte(bits);
        byte[] data = connection.exchange(0xa7, request, false, hopperId, null);
        return ByteUtil.toUnsignedInt(data[0]);
    }

    public byte[] getHopperCounters() throws IOException {
        byte[] data = connection.exchange(0xa0, null, false, hopperId, null);
        // TODO parse
        return data;
    }

    public byte[] getSerialNumber() throws IOException {
        return connection.exchange(0xf2, null, false, hopperId, null);
    }

    public VariableSet getVariableSet() throws IOException {
        byte[] data = connection.exchange(0xf7, null, false, hopperId, null);
        // The six leading reply bytes fill the constructor in order, from currentLimit to
        // connectorAddress.
        return new VariableSet(
                ByteUtil.toUnsignedInt(data[0]),
                ByteUtil.toUnsignedInt(data[1]),
                ByteUtil.toUnsignedInt(data[2]),
                ByteUtil.toUnsignedInt(data[3]),
                ByteUtil.toUnsignedInt(data[4]),
                ByteUtil.toUnsignedInt(data[5])
                );
    }

    public void setSecuredData(final byte[] data) throws IOException {
        if (data == null || data.length != 8)
            throw new IllegalArgumentException("Data must be 8 bytes");

        // Any reply data is discarded; only a failure to get a valid reply is reported, by
        // exception.
        connection.exchange(0xa1, data, false, hopperId, null);
    }

    public void poll() throws IOException {
        connection.exchange(0xfe, null, false, hopperId, null);
    }

    public void payout(final int highCoins, final int lowCoins, final int basePid, final boolean fastMode)
            throws IOException {
        // Sent in this order: high count, low count, base value and fast-mode flag, each narrowed
        // to one byte by ByteUtil.truncateToByte.
        byte[] data = new byte[] {
                ByteUtil.truncateToByte(highCoins),
                ByteUtil.truncateToByte(lowCoins),
                ByteUtil.truncateToByte(basePid),
                ByteUtil.truncateToByte(fastMode ? 1 : 0)
        };
        connection.exchange(0xa5, data, false, hopperId, null);
    }

    public int getCoinsPending() throws IOException {
        byte[] response = connection.exchange(0xac, null, false, hopperId, null);
        return ByteUtil.toUnsignedInt(response[0]);
    }

    public byte[] readRegisterBytes() throws IOException {
        // Uses send, so it goes to the connection's current address and not to hopperId.
        return connection.send(0xa3);
    }

    public void setInhibit(boolean allowDispense) throws IOException {
        // Sends 0xa5 when dispensing is allowed and 0x00 otherwise.
        connection.exchange(0xa4, new byte[] { allowDispense ? (byte) 0xa5 : 0x00 }, false, hopperId,
                null);
    }

    public void logStatusRegisters(final byte[] buffer) {
        // Anything but exactly two bytes is ignored without logging.
        if (buffer == null || buffer.length != 2)
            return;

        // Status register 0
        int register0 = ByteUtil.toUnsignedInt(buffer[0]);
        logger.info("Register 0: {}", ByteUtil.toHex(new byte[] { buffer[0] }));
        // Each set bit logs its own line: register 0 value 0x41 has bits 1 and 64 set, giving
        // "Absolute maximum current exceeded" and "Power-up detected".
        if ((register0 & 1) != 0)
            logger.info("    Absolute maximum current exceeded");
        if ((register0 & 2) != 0)
            logger.info("    Payout timeout occurred");
        if ((register0 & 4) != 0)
            logger.info("    Motor reversed during last payout to clear a jam ");
        if ((register0 & 8) != 0)
            logger.info("    Opto fraud attempt, path blocked during idle");
        if ((register0 & 16) != 0)
            logger.info("    Opto fraud attempt, short-circuit during idle");
        if ((register0 & 32) != 0)
            logger.info("    Opto blocked permanently during payout");
        if ((register0 & 64) != 0)
            logger.info("    Power-up detected");
        if ((register0 & 128) != 0)
            logger.info("    Payout disabled");

        logger.info("Register 1: {}", ByteUtil.toHex(new byte[] { buffer[1] }));
        int register1 = ByteUtil.toUnsignedInt(buffer[1]);
        if ((register1 & 1) != 0)
            logger.info("    Opto fraud attempt, short-circuit during payout");
        if ((register1 & 2) != 0)
            logger.info("    Single coin payout mode");
        if ((register1 & 4) != 0)
            logger.info("    Checksum A error");
        if ((register1 & 8) != 0)
            logger.info("    Checksum B error");
        if ((register1 & 16) != 0)
            logger.info("    Checksum C error");
        if ((register1 & 32) != 0)
            logger.info("    Checksum D error");
        if ((register1 & 64) != 0)
            logger.info("    Power fail during NV Memory write");
        if ((register1 & 128) != 0)
            logger.info("    PIN number mechanism enabled");
        logger.info("---");

    }

}
