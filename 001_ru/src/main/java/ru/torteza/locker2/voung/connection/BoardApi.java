/*
 * Builds short request frames for board pages and relays and hands them to a Connector, which adds
 * the checksum, retries and checks the reply; reply bytes are then turned into page numbers. The
 * Connector owns the port, so open must succeed before any read or relay call. Pages are read in
 * one or two halves: 0 to 31, and from 32 upward when the configured count reaches 32.
 */
package ru.torteza.locker2.voung.connection;

import java.io.IOException;
import java.util.SortedSet;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.io.ByteUtil;
import ru.torteza.io2.NotOpenException;
import ru.torteza.io2.PortChannel;

/**
 * Reads page states and switches relays on over a Connector. Board ids are zero-based here and
 * sent on the wire as boardId + 1.
 */
public class BoardApi {
    private static final Logger log = LoggerFactory.getLogger("ru.torteza.locker2.voung.api.Api");

    private final Connector connector;
    private final int pageCount;

    public BoardApi(PortChannel connection, int pageCount, boolean echo) {
        connector = new Connector(connection, echo);
        this.pageCount = pageCount;
    }

    public final void open() throws NotOpenException {
        connector.getPort().open();
    }

    public final boolean isOpen() {
        return connector.getPort().isOpen();
    }

    public final void close() {
        connector.getPort().close();
    }

    public SortedSet<Integer> readPages(final int boardId) throws IOException {
        SortedSet<Integer> res = readPageSet(boardId, false);
        // With pageCount 40 the first read gives the set bits among pages 0..31 and the extended
        // read adds those among 32..39; below 32 only one request is sent.
        if (pageCount >= 32) {
            res.addAll(readPageSet(boardId, true));
        }
        return res;
    }

    public SortedSet<Integer> readPageSet(final int boardId, final boolean extended) throws IOException {
        // pages 32 and above are read with command 102, the lower ones with command 51
        byte command = extended ? (byte) 102 : (byte) 51;
        byte[] req = {-128, ByteUtil.toByte(boardId + 1), 0, command};
        byte[] resp = connector.transact(req, (byte) -128, 8);
        return parseBits(resp, extended, pageCount);
    }

    /**
     * Включаем реле
     *
     * @return true если реле включено
     */
    public boolean openRelay(final int boardId, final int relayId) throws IOException {
        final byte[] req = {-118, ByteUtil.toByte(boardId + 1), ByteUtil.toByte(relayId + 1), 17};
        final byte[] resp = connector.transact(req, (byte) -128, 5);
        // The relay counts as switched on only when payload byte 1, read unsigned, repeats the 17
        // sent as the request's last byte.
        return ByteUtil.toUnsignedInt(resp[1]) == 17;
    }

    static SortedSet<Integer> parseBits(byte[] bytes, boolean ext, int pageCount) {
        final SortedSet<Integer> res = new TreeSet<>();

        int base = ext ? 32 : 0;
        for (int i = 0; i < bytes.length - 1; i++) {
            // Bytes are read from the end backwards and the last byte is never read, so
            // bytes[length-2] holds pages base..base+7; with ext true, bit 2 of the next byte back
            // is page 32+2+8 = 42.
            final byte b = bytes[bytes.length - 2 - i];
            int bitMask = 1;
            for (int j = 0; j < 8; j++) {
                if ((b & bitMask) > 0) {
                    int p = base + j + i * 8;
                    if (p < pageCount) {
                        res.add(p);
                    }
                }
                bitMask <<= 1;
            }
        }
        return res;
    }
}
