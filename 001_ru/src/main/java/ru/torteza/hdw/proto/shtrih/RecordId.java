/*
 * Checks a table cell address when it is built and writes it out as 4 bytes.
 */
package ru.torteza.hdw.proto.shtrih;

import ru.torteza.io.ByteUtil;

/**
 * Address of one table cell. Table and field must be 0..255, and the row is checked against
 * 0..0xFFFF.
 */
public class RecordId {

    private final int idTable;
    private final int idRow;
    private final int idField;

    public RecordId(int idTable, int idRow, int idField) {
        if(idTable < 0 || idTable > 255) {
            throw new IllegalArgumentException("idTable must be in range [0..255]");
        }
        if(idRow < 0 || idRow > 0xFFFF) {
            throw new IllegalArgumentException("idRow must be in range [0..65535]");
        }
        if(idField < 0 || idField > 255) {
            throw new IllegalArgumentException("idField must be in range [0..255]");
        }
        this.idTable = idTable;
        this.idRow = idRow;
        this.idField = idField;
    }

    /**
     * Fills buffer[0..3], so the buffer needs at least 4 bytes: table, low byte of row, high byte
     * of row, field. E.g. (18, 1, 2) gives 12 01 00 02 in hex, and row 300 gives 2C 01.
     */
    void writeTo(byte[] buffer) {
        buffer[0] = ByteUtil.toByte(idTable);
        buffer[1] = ByteUtil.toByte(idRow);
        buffer[2] = ByteUtil.toByte(idRow >> 8);
        buffer[3] = ByteUtil.toByte(idField);
    }

    @Override
    public String toString() {
        return "RecordId{" +
                "idTable=" + idTable +
                ", idRow=" + idRow +
                ", idField=" + idField +
                '}';
    }
}
