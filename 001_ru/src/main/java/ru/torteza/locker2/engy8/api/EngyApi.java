/*
 * Maps Engy8 board operations onto commands sent through EngyConnector and decodes their reply
 * payloads. getParams must succeed before getCellStatus, because the stored slave type decides how
 * many cells each controller spans. getStatus reads which controllers are present from the first
 * payload byte, and each controller's cell bits from fixed-size slots starting at offset 8. The
 * open, close and isOpen calls delegate to the connector's channel.
 */
package ru.torteza.locker2.engy8.api;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.io.ByteUtil;
import ru.torteza.io2.NotOpenException;

public class EngyApi {
    private final EngyConnector connector;
    private static final Logger logger = LoggerFactory.getLogger("ru.torteza.locker2.engy8.api.EngyApi");

    /**
     * The last raw status is kept so a status is logged only when it changes.
     */
    private byte[] lastStatus;

    private EngyParams params;

    public EngyApi(EngyConnector connector) {
        this.connector = connector;
    }

    /**
     * @param controller number of controller
     * @param cell       number of cell
     * @return open status
     */
    public OpenStatus getCellStatus(int controller, int cell) throws IOException {
        if(params == null) {
            throw new IOException("Invoke getParams first");
        }
        // Example: slave type 0, controller 2 and cell 5 give the address 2 * 16 + 5 = 37, sent as
        // a two-byte value.
        int slaveSize = params.getSlaveType() == 0 ? 16 : 24;
        byte[] answer = connector.sendCommand(new EngyCommand(0x01,
                ByteUtil.BigEndianUtil.toLittleEndianBytes(controller * slaveSize + cell, 2),
                new AnswerParams(0x05, 3)));

        // The third payload byte is inverted and masked to 8 bits before it is wrapped as flags.
        return new OpenStatus(0xff & (~ByteUtil.toUnsignedInt(answer[2])));
    }

    public EngyStatus getStatus() throws IOException {
        // The reply payload must be 136 to 198 bytes long.
        byte[] answer = connector.sendCommand(new EngyCommand(0x03, null,
                new AnswerParams(0x07, 136, 198)));

        if (!Arrays.equals(lastStatus, answer)) {
            logger.info("Status:\n{}", ByteUtil.toHex(answer));
            lastStatus = answer;
        }


        Set<Integer> ctrls_addresses = new TreeSet<>();
        for (int i = 0; i < 8; i++) {
            // Bit i of byte 0 marks controller address i as present; 0x05 means controllers 0 and
            // 2.
            if ((answer[0] & (1 << i)) != 0) {
                ctrls_addresses.add(i);
            }
        }

        Map<Integer, Set<Integer>> result = new TreeMap<>();
        for (int ctrl_addr : ctrls_addresses) {
            result.put(ctrl_addr, parseClosedCells(ctrl_addr, answer));
        }

        return new EngyStatus(result);
    }

    static Set<Integer> parseClosedCells(int controllerIndex, byte[] data) {
        // A 136-byte payload uses 2-byte slots and any other length uses 3-byte slots; controller
        // 1 with 3-byte slots reads bytes 11 to 13.
        int controllerSlotSize = data.length == 136 ? 2 : 3;
        byte[] controllerStatus = ByteUtil.copyRange(data, 8 + controllerIndex * controllerSlotSize, controllerSlotSize);
        logger.debug("Controller {} -> Status: {}", controllerIndex, ByteUtil.toHex(controllerStatus));

        int mask = ByteUtil.BigEndianUtil.readBigEndianInt(controllerStatus, 0, controllerStatus.length);

        Set<Integer> opens = new TreeSet<>();
        for (int i = 0; i < controllerStatus.length * 8; i++) {
            // A clear bit puts the cell in the result; a 2-byte slot with mask 0xFFFE yields {0}.
            if ((mask & (1 << i)) == 0) {
                opens.add(i);
            }
        }

        return opens;
    }


    public void ping() throws IOException {
        // The ping reply must carry no payload beyond its code.
        connector.sendCommand(new EngyCommand(0x05, null, new AnswerParams(0x09, 0)));
    }

    public String getNetworkAddress() throws IOException {
        byte[] answer = connector.sendCommand(new EngyCommand(0x15, null, new AnswerParams(0x16, 8)));
        // The eight bytes are rendered as two dotted quads separated by a slash.
        return ByteUtil.toUnsignedInt(answer[0]) + "." + ByteUtil.toUnsignedInt(answer[1]) + "."
                + ByteUtil.toUnsignedInt(answer[2]) + "." + ByteUtil.toUnsignedInt(answer[3]) + "/"
                + ByteUtil.toUnsignedInt(answer[4]) + "." + ByteUtil.toUnsignedInt(answer[5]) + "."
                + ByteUtil.toUnsignedInt(answer[6]) + "." + ByteUtil.toUnsignedInt(answer[7]);
    }

    public String getMacAddress() throws IOException {
        byte[] answer = connector.sendCommand(new EngyCommand(0x17, null, new AnswerParams(0x18, 6)));
        return ByteUtil.toHexWithSeparator((index, self) -> ':', answer);
    }

    public EngyParams getParams() throws IOException {
        byte[] answer = connector.sendCommand(new EngyCommand(0x19, null, new AnswerParams(0x20, 3, null)));
        // Byte 1 gives the slave type, and byte 2 equal to zero sets the ultrasonic flag; the
        // result is stored for getCellStatus.
        params = new EngyParams(ByteUtil.toUnsignedInt(answer[1]), answer[2] == 0);
        return params;
    }

    public final void open() throws NotOpenException {
        connector.getConnection().open();
    }

    public final boolean isOpen() {
        return connector.getConnection().isOpen();
    }

    public final void close() {
        connector.getConnection().close();
    }
}
