/*
 * Holds the atq, sak and uid values of an activated card, either given directly or parsed from a
 * raw reply, and prints the uid in hex.
 */
package ru.torteza.hdw.dev.crd.contactless;

import ru.torteza.io.ByteUtil;

public class ActivateA {

    private int atq;
    private int sak;
    private byte[] uid;

    public ActivateA(int atq, int sak, byte[] uid) {
        this.atq = atq;
        this.sak = sak;
        this.uid = uid;
    }

    public ActivateA(byte data[]) {
        // At least four bytes are needed because atq and sak are read from indices 1 to 3.
        if (data == null || data.length < 4)
            throw new IllegalStateException("Data is not set");

        // Little-endian: bytes 1 and 2 of 0x04, 0x01 give atq 0x0104; byte 0 is skipped.
        atq = (data[1] & 0xFF) + ((data[2] & 0xFF) << 8);
        sak = data[3] & 0xFF;
        // Byte 4 is the uid length and the uid starts at byte 5; a four-byte reply leaves uid
        // null, and a length past the end makes arraycopy throw.
        if (data.length > 4) {
            byte id[] = new byte[data[4]];
            System.arraycopy(data, 5, id, 0, id.length);
            uid = id;
        }
    }

    public int getAtq() {
        return atq;
    }

    public int getSak() {
        return sak;
    }

    public byte[] getUid() {
        return uid;
    }

    @Override
    public String toString() {
        return "ActivateA{" +
                "atq=" + atq +
                ", sak=" + sak +
                ", uid=" + ByteUtil.toHex(uid) +
                '}';
    }
}
