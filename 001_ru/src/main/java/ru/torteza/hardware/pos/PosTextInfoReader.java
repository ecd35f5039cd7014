/*
 * Answers the four text queries by sending 0x1D plus one selector byte and returning a twelve-byte
 * read as a string, or "-" when that read returns null.
 */
package ru.torteza.hardware.pos;

import java.io.IOException;

import ru.torteza.io.BidirectionPort;

public class PosTextInfoReader implements PosTextInfo {

    private final BidirectionPort port;

    public PosTextInfoReader(BidirectionPort port) {
        if (port == null) throw new IllegalArgumentException("BidirectionPort is null");
        this.port = port;
        // Sets the port timeout to 1000 as soon as the reader is built, and the setting stays on
        // the shared port.
        port.setTimeout(1000);
    }

    @Override
    public String readFirstInfo() throws IOException {
        // new String decodes the reply with the platform default charset.
        return new String(exchange((byte) 29, (byte) -29));
    }

    @Override
    public String readSecondInfo() throws IOException {
        return new String(exchange((byte) 29, (byte) -30));
    }

    @Override
    public String readThirdInfo() throws IOException {
        return new String(exchange((byte) 29, (byte) -28));
    }

    @Override
    public String readFourthInfo() throws IOException {
        return new String(exchange((byte) 29, (byte) -27));
    }

    private byte[] exchange(byte...bytes) throws IOException {
        port.write(bytes);
        byte[] bs = port.tryRead(12);
        if (bs == null) return "-".getBytes();
        return bs;
    }
}
