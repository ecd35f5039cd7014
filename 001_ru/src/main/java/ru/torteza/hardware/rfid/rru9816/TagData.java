package ru.torteza.hardware.rfid.rru9816;

import java.util.Arrays;

import ru.torteza.io.ByteUtil;

/**
 * Bytes of one tag found by an inventory. Equal bytes make equal tags, so the driver can tell a
 * tag still on the reader from a new one.
 */
public class TagData {
    private final byte[] bytes;

    public TagData(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return Arrays.equals(bytes, ((TagData) o).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }

    @Override
    public String toString() {
        return "TagData{" + ByteUtil.toHex(bytes) + '}';
    }
}
