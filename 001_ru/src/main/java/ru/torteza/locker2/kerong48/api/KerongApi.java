/*
 * Exposes board-level Kerong operations on top of KerongTransport. Connection calls go straight to
 * the transport's PortChannel. openRelay sends command 0x51 without waiting for a reply.
 * readStatus sends 0x50, expects reply code 0x65, and turns the reply's first 6 bytes into the set
 * of opened lock indexes.
 */
package ru.torteza.locker2.kerong48.api;

import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.io.ByteUtil;
import ru.torteza.io2.NotOpenException;

public class KerongApi {
    private final KerongTransport connector;
    protected final Logger logger = LoggerFactory.getLogger("ru.torteza.locker2.kerong48.api.Api");

    public KerongApi(KerongTransport connector) {
        this.connector = connector;
    }

    public final void connect() throws NotOpenException {
        connector.getConnection().open();
    }

    public final boolean isConnected() {
        return connector.getConnection().isOpen();
    }

    public final void disconnect() {
        connector.getConnection().close();
    }

    public void openRelay(int board, int relay) throws IOException {
        // The three-argument command has no answer code, so the transport returns right after
        // writing and never reads a reply.
        connector.send(new KerongCommand(board, relay, 0x51));
    }

    public KerongStatus readStatus(int board) throws IOException {
        // Relay 0 is sent because a status query addresses the whole board.
        byte[] reply = connector.send(new KerongCommand(board, 0, 0x50, 0x65));
        // The 6 bytes are read little-endian into one long, so bit i is lock i for i from 0 to 47.
        long data = ByteUtil.LittleEndianUtil.readLittleEndianLong(reply, 0, 6);
        Set<Integer> opens = new TreeSet<>();
        // a cleared bit marks an opened lock
        for (int i = 0; i < 48; i++) {
            // 1L keeps the shift in 64 bits. With an int 1, shifts from 32 up would wrap and test
            // the wrong bit.
            long mask = 1L << i;
            if ((data & mask) == 0) {
                opens.add(i);
            }
        }
        return new KerongStatus(opens);
    }

}
