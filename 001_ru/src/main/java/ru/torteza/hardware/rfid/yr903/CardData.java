/*
 * Holds the EPC and memory bytes from one tag read and derives two numbers from fixed offsets in
 * them. Equality compares the array contents, so the poll loop can tell a repeated read from a new
 * one.
 */
package ru.torteza.hardware.rfid.yr903;

import java.util.Arrays;

import ru.torteza.io.ByteUtil;

class CardData {

    private final byte[] epc;
    private final byte[] data;

    public CardData(byte[] epc, byte[] data) {
        this.epc = epc;
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Needs at least 8 EPC bytes and reads the 4 bytes at offsets 4 to 7 as a big-endian number;
     * shorter or null input gives 0.
     */
    public long getTagNumber() {
        if (epc == null || epc.length < 8) return 0;
        return ByteUtil.BigEndianUtil.readBigEndianLong(epc, 4, 4);
    }

    /**
     * Needs the 12 bytes that the driver's 6-word read returns and takes bytes 9 to 11 big-endian;
     * otherwise it gives 0.
     */
    public int getTid() {
        if (data == null || data.length < 12) return 0;
        return ByteUtil.BigEndianUtil.readBigEndianInt(data, 9, 3);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final CardData cardData = (CardData) o;
        return Arrays.equals(this.epc, cardData.epc) && Arrays.equals(this.data, cardData.data);
    }

    @Override
    public int hashCode() {
        int result = Arrays.hashCode(this.epc);
        result = 31 * result + Arrays.hashCode(this.data);
        return result;
    }

    @Override
    public String toString() {
        return "CardData{" + "epc=" + ByteUtil.toHex(epc) + ", data=" + ByteUtil.toHex(data) + '}';
    }
}
