/*
 * Builds Kerong request payloads and passes them to KerongConnection for framing and exchange. It
 * decodes the four reply bytes into a KerongStatus. Open-cell requests expect no reply, while
 * status and lights requests do. open, isConnected and close act on the shared port channel, so
 * they affect every user of that connection.
 */
package ru.torteza.locker2.kerong.api;

import java.io.IOException;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.io.ByteUtil;
import ru.torteza.io2.NotOpenException;

public class KerongApi {
    private final KerongConnection connection;
    protected final Logger logger = LoggerFactory.getLogger("ru.torteza.locker2.kerong.api.KerongApi");

    public KerongApi(KerongConnection connection) {
        this.connection = connection;
    }

    public final void open() throws NotOpenException {
        connection.getConnection().open();
    }

    public final boolean isConnected() {
        return connection.getConnection().isOpen();
    }

    public final void close() {
        connection.getConnection().close();
    }

    public void openCell(int cabinetNumber, int cellNumber) throws IOException {
        connection.exchange(buildCommand(Kerong.CMD.OPEN_CELL, cabinetNumber, cellNumber), false);
    }

    public KerongStatus getStatus(int cabinetNumber) throws IOException {
        // Status requests send cell 0, so the first byte is just the address in the high nibble.
        return parseStatus(connection.exchange(buildCommand(Kerong.CMD.GET_STATUS, cabinetNumber, 0), true));
    }

    /**
     * Sends a 16-bit lights mask, and lines outside 0 to 15 are ignored. For lines {0, 3} the mask
     * is 0x0009. The payload is the address byte, command 0x32, the value 1, then the two mask
     * bytes.
     */
    public KerongStatus setLights(int cabinetNumber, Set<Integer> lines) throws IOException {
        final byte[] data = new byte[5];
        data[0] = ByteUtil.toByte(cabinetNumber << 4);
        data[1] = ByteUtil.toByte(0x32);
        data[2] = 1;

        // One bit per line, 16 lines
        int cellsStatus = 0x00;
        for (int line = 0; line < 16; line++) {
            if (lines.contains(line)) {
                System.out.println(1 << line);
                cellsStatus |= (1 << line);
            }
        }

        ByteUtil.LittleEndianUtil.writeBigEndian(cellsStatus, 2, data, 3);

        return parseStatus(connection.exchange(data, true));
    }

    static SortedSet<Integer> parseCells(byte[] resp) {
        if (resp == null || resp.length < 2) {
            throw new IllegalArgumentException("Wrong data");
        }

        // A cleared bit marks the cell
        final SortedSet<Integer> cells = new TreeSet<>();
        final int status = ByteUtil.LittleEndianUtil.readLittleEndianInt(resp, 0, 2);
        // A status of 0xFFFE has only bit 0 clear and gives {0}, while 0xFFFF gives an empty set.
        for (int i = 0; i < 16; i++) {
            if ((status & (1 << i)) == 0) {
                cells.add(i);
            }
        }

        return cells;
    }

    private byte[] buildCommand(Kerong.CMD cmd, int address, int cellNo) {
        final byte[] data = new byte[2];

        // The address goes in the high nibble and the cell in the low one, so address 2, cell 5
        // gives 0x25. The cell must be below 16 to stay out of the address bits.
        data[0] = ByteUtil.toByte((address << 4) + cellNo);
        data[1] = ByteUtil.toByte(cmd.getCode());

        return data;
    }

    private KerongStatus parseStatus(byte[] response) throws IOException {
        if (response.length < 4) {
            throw new IOException("Wrong response length: " + ByteUtil.toHex(response));
        }

        // The first two data bytes hold the open cells and the next two the filling set.
        return new KerongStatus(parseCells(ByteUtil.copyRange(response, 0, 2)), parseCells(ByteUtil.copyRange(response, 2, 2)));
    }
}
