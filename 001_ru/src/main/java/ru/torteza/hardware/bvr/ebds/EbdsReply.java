/*
 * Holds one device reply as raw bytes plus a flag saying whether it was a NAK, with a hex dump in
 * toString for logging.
 */
package ru.torteza.hardware.bvr.ebds;

import ru.torteza.io.ByteUtil;

/**
 * Результат чтения с устройства
 */
public class EbdsReply {
    private final byte[] data;
    private final boolean nak;

    public EbdsReply(byte[] data, boolean nak) {
        this.data = data;
        this.nak = nak;
    }

    public byte[] getData() {
        return data;
    }

    public boolean isNak() {
        return nak;
    }

    @Override
    public String toString() {
        return "Reply{" +
                "data=" + ByteUtil.toHex(data) +
                ", nak=" + nak +
                '}';
    }
}
