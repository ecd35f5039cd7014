/*
 * Immutable table, row and field triple, checked on construction, that packs itself into four
 * bytes for a request.
 */
package ru.torteza.hdw.proto.atol;

import ru.torteza.io.ByteUtil;

public class RecordId {
    private final int table;
    private final int row;
    private final int field;

    /**
     * Accepted ranges are table 1..255, row 1..16000 and field 1..255; zero or anything outside
     * these throws IllegalArgumentException.
     */
    public RecordId(int table, int row, int field) {
        if (table < 1 || table > 0xFF) {
            throw new IllegalArgumentException("Table must be in range 1..255");
        }
        if (row < 1 || row > 16000) {
            throw new IllegalArgumentException("Row must be in range 1..16000");
        }
        if (field < 1 || field > 0xFF) {
            throw new IllegalArgumentException("Field must be in range");
        }
        this.table = table;
        this.row = row;
        this.field = field;
    }

    public int getTable() {
        return table;
    }

    public int getRow() {
        return row;
    }

    public int getField() {
        return field;
    }

    /**
     * Writes into dst[0..3], so dst needs at least four bytes. Row goes high byte first: row 300
     * (0x012C) gives dst[1]=0x01 and dst[2]=0x2C.
     */
    void writeTo(byte[] dst) {
        dst[0] = ByteUtil.truncateToByte(getTable());
        dst[1] = ByteUtil.truncateToByte(getRow() >> 8);
        dst[2] = ByteUtil.truncateToByte(getRow());
        dst[3] = ByteUtil.truncateToByte(getField());
    }

    @Override
    public String toString() {
        return "RecordId{"
                + "table=" + table
                + ", row=" + row
                + ", field=" + field
                + '}';
    }
}
