/*
 * Wraps a Connector over a PortChannel to drive a board that uses the DeviceCmd framing. Opening
 * and closing go straight to the channel. readLineStates and openRelay each build a command, send
 * it through Connector.sendRequest, which returns only the payload, and then read meaning out of
 * the payload bytes. The port must be open first, because sendRequest rejects a closed port.
 */
package ru.torteza.locker2.ay.api;

import java.io.IOException;
import java.util.SortedSet;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.io.ByteUtil;
import ru.torteza.io2.NotOpenException;
import ru.torteza.io2.PortChannel;

/**
 * Low level locker api.
 */
public class Api {

    private static final Logger LOG = LoggerFactory.getLogger(Api.class.getName());

    private final Connector connector;

    /**
     * Upper bound on how many payload bytes parseLines reads as line states.
     */
    private final int lineCount;

    public Api(PortChannel port, int lineCount) {
        this.connector = new Connector(port);
        this.lineCount = lineCount;
    }

    /**
     * Opens port.
     */
    public final void openPort() throws NotOpenException {
        connector.getPort().open();
    }

    /**
     * Is port to board open
     */
    public final boolean isPortOpen() {
        return connector.getPort().isOpen();
    }

    /**
     * Reset connection.
     */
    public final void reset() {
        // Closing is the whole reset, so every later request fails until openPort is called again.
        connector.getPort().close();
    }

    /**
     * Reads line states of board.
     */
    public SortedSet<Integer> readLineStates(
            int boardNumber
    ) throws IOException {
        DeviceCmd cmd = new DeviceCmd(
                boardNumber,
                0x84
        );
        // No expected answer length is set for this command, so a payload of any size is accepted
        // and parseLines copes with short ones.
        byte[] data = connector.sendRequest(cmd);
        return parseLines(data, lineCount);
    }

    /**
     * Opens relay line on board.
     */
    public boolean openRelay(
            int boardNumber,
            int index
    ) throws IOException {
        DeviceCmd cmd = new DeviceCmd(
                boardNumber,
                0x82,
                ByteUtil.toBytes(index + 1),
                3
        );
        // The index is zero-based but is sent as index + 1; the answer length of 3 makes
        // sendRequest throw on any other size, so data[2] always exists here.
        byte[] data = connector.sendRequest(cmd);
        LOG.info("Open result: {}", ByteUtil.toHex(data));
        return data[2] == 0;
    }

    /**
     * Skips the first two payload bytes, and a zero byte marks an open line; for example, {x, y,
     * 0, 1, 0} with count 3 gives {0, 2}, while a payload of two bytes or fewer gives an empty
     * set.
     */
    static SortedSet<Integer> parseLines(byte[] bytes, int count) {
        SortedSet<Integer> lines = new TreeSet<>();
        for (int i = 0; i < bytes.length - 2 && i < count; i++) {
            if (bytes[i + 2] == 0) lines.add(i);
        }
        return lines;
    }
}
