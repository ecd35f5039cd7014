/*
 * Sends information requests over a shared CcTalkConnection to its current address and decodes the
 * replies: the serial number from three little-endian bytes and the revision as a string.
 */
package ru.torteza.hdw.proto.cctalk;

import java.io.IOException;

import org.slf4j.Logger;

/**
 * ccTalk device information requests.
 */
public class DeviceInfo2 {

    private CcTalkConnection connection;

    public DeviceInfo2(final CcTalkConnection ccTalkConnection, final Logger logger) {
        if (ccTalkConnection == null)
            throw new NullPointerException("ccTalkConnection");
        if (logger == null)
            throw new NullPointerException("Logger");

        connection = ccTalkConnection;
    }

    public int getSerialNumber() throws IOException {
        byte[] data = connection.send(0xf2);
        // Little-endian, low byte first: bytes 0x01, 0x02, 0x03 give 1 + 2*256 + 3*65536 = 197121.
        // A reply shorter than 3 bytes throws ArrayIndexOutOfBoundsException.
        return (data[0] & 0xff) + ((data[1] & 0xff) << 8) + ((data[2] & 0xff) << 16);
    }

    public String getSoftwareRevision() throws IOException {
        byte[] data = connection.send(0xf1);
        return new String(data);
    }

}
