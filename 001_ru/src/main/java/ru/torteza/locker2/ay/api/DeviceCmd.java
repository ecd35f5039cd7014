package ru.torteza.locker2.ay.api;

import ru.torteza.io.ByteUtil;

/**
 * Board command wrapper.
 */
public class DeviceCmd {

    /**
     * Header magic bytes.
     */
    public static final byte[] HEADER = {'W', 'K', 'L', 'Y'};
    /**
     * Board number.
     */
    private final int boardNumber;
    /**
     * Command id.
     */
    private final int command;
    /**
     * Invocation data.
     */
    private final byte[] data;
    /**
     * Expecting answer data length.
     */
    private final Integer answerLength;

    /**
     * Creates command without data and without expecting answer length.
     */
    public DeviceCmd(
            int boardNumber,
            int command
    ) {
        // Uses an empty array rather than null, because toBytes reads data.length.
        this(boardNumber, command, new byte[]{}, null);
    }

    /**
     * Full constructor.
     */
    public DeviceCmd(
            int boardNumber,
            int command,
            byte[] data,
            Integer answerLength
    ) {
        this.boardNumber = boardNumber;
        this.command = command;
        // The array is kept by reference, so later changes by the caller show up in toBytes.
        this.data = data;
        this.answerLength = answerLength;
    }

    /**
     * Board number.
     */
    public int getBoardNumber() {
        return boardNumber;
    }

    /**
     * Expecting answer data length. Can be null.
     */
    public Integer getAnswerLength() {
        return answerLength;
    }

    /**
     * Converts object to byte array.
     */
    public byte[] toBytes() {
        // The layout is header (4 bytes), length, board, command, then data. Connector reads the
        // length from offset 4 and the board and command from offsets 5 and 6. The length 8 +
        // data.length also counts the CRC byte that Connector appends. With no data, the full
        // frame is 8 bytes.
        return ByteUtil.concat(
                HEADER,
                ByteUtil.toBytes(8 + data.length, boardNumber, command),
                data
        );
    }

    @Override
    public String toString() {
        return "DeviceCmd{" +
                "boardNumber=" + boardNumber +
                ", cmd=" + command +
                ", data=" + ByteUtil.toHex(data) +
                ", answerLength=" + answerLength +
                '}';
    }
}
