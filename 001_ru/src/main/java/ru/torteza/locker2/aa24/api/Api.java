/*
 * Turns the locker board protocol into typed calls. Opening, checking and closing the port go
 * straight to the Connector's channel. openCell and getOpenCells each build a Command, send it
 * through Connector.sendCommand and interpret the payload that comes back.
 */
package ru.torteza.locker2.aa24.api;

import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.io.ByteUtil;
import ru.torteza.io2.NotOpenException;

public class Api {
    private final Connector connector;

    protected final Logger log = LoggerFactory.getLogger("ru.torteza.locker2.aaa.api.Api");

    public Api(Connector connector) {
        this.connector = connector;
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

    public boolean openCell(int controllerNumber, int cellNumber) throws IOException {
        // Cell numbers are zero-based on this side; the frame carries cellNumber + 1, so cell 0 is
        // sent as 1. Command code 0x03 expects reply code 0x03.
        byte[] answer = connector.sendCommand(new Command(controllerNumber,
                        0x03, ByteUtil.toBytes(new int[]{cellNumber + 1}), 0x03));
        // Returns true when the first payload byte is 0x01. DeviceController.tryOpenCells does not
        // use this result.
        return answer[0] == 0x01;
    }

    public Set<Integer> getOpenCells(int controllerNumber) throws IOException {
        byte[] answer = connector.sendCommand(
                new Command(controllerNumber, 0x02, null, 0x02));
        // The first three payload bytes are read as a little-endian 24-bit mask.
        int state = ByteUtil.LittleEndianUtil.readLittleEndianInt(answer, 0, 3);
        Set<Integer> result = new TreeSet<>();
        // Bit i set means cell i is open. For example, a state of 0x000005 gives cells {0, 2}.
        for (int index = 0; index < 24; index++) {
            if ((state & (1 << index)) != 0) {
                result.add(index);
            }
        }
        return result;
    }
}
