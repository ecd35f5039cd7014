/*
 * Decodes the three status bytes of a reply into flags, each a single bit; any extra reply bytes
 * are kept only for toString(). The low five bits of the first byte are shared: they give the bill
 * type while escrow or stacked is set, and the reject code while rejected is set. For a first byte
 * of 0xA5, stacked and escrow are set and the bill type is 5.
 */
package ru.torteza.hardware.bvr.gpt22;

import java.util.Arrays;

import ru.torteza.io.ByteUtil;

class GptStatus {

    private final byte[] data;
    private final byte[] extra;

    GptStatus(byte[] data, byte[] extra) {
        // Exactly three bytes are required; readStatus() splits longer replies before calling
        // this.
        if (data == null || data.length != 3) {
            throw new IllegalArgumentException("data size must be 3 bytes");
        }
        this.data = data;
        this.extra = extra;
    }

    boolean isStacked() {
        return (data[0] & 0x80) != 0;
    }

    boolean isReturned() {
        return (data[0] & 0x40) != 0;
    }

    boolean isEscrow() {
        return (data[0] & 0x20) != 0;
    }

    boolean isCheated() {
        return (data[1] & 0x80) != 0;
    }

    boolean isPowerOn() {
        return (data[1] & 0x40) != 0;
    }

    boolean isLoaded() {
        return (data[1] & 0x20) != 0;
    }

    boolean isRejected() {
        return (data[1] & 0x10) != 0;
    }

    boolean isStacking() {
        return (data[1] & 0x08) != 0;
    }

    boolean isReturning() {
        return (data[1] & 0x04) != 0;
    }

    boolean isAccepting() {
        return (data[1] & 0x02) != 0;
    }

    boolean isIdling() {
        // The idle bit is ignored while the stacked bit is set, so a stacked status never counts
        // as idle.
        return (data[1] & 0x01) != 0 && !isStacked();
    }

    boolean isInhibit() {
        return (data[2] & 0x80) != 0;
    }

    boolean isDisabled() {
        return (data[2] & 0x40) != 0;
    }

    boolean isTimeout() {
        return (data[2] & 0x20) != 0;
    }

    boolean isPowerOnWithBill() {
        return (data[2] & 0x10) != 0;
    }

    boolean isStackerFull() {
        return (data[2] & 0x08) != 0;
    }

    boolean isStackOut() {
        return false;
    }

    boolean isJammed() {
        return (data[2] & 0x02) != 0;
    }

    boolean isBillJam() {
        return (data[2] & 0x01) != 0;
    }

    Integer billType() {
        return (isEscrow() || isStacked()) ? (data[0] & 0x1F) : null;
    }

    Integer rejectCode() {
        return isRejected() ? (data[0] & 0x1F) : null;
    }

    @Override
    public boolean equals(Object o) {
        // Equality compares only the three status bytes and ignores extra, which lets GptDevice
        // log and react only when the status bits change.
        if (o == null) {
            return false;
        }
        if (getClass() != o.getClass()) {
            return false;
        }
        final GptStatus other = (GptStatus) o;
        for (int i = 0; i < data.length; i++) {
            if (this.data[i] != other.data[i]) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes only data, matching equals.
        final int hash = 3;
        return 89 * hash + Arrays.hashCode(this.data);
    }

    @Override
    public String toString() {
        return "GptStatus{" + "data=" + ByteUtil.HexUtil.toHexString(data) + ", bar=" + ByteUtil.HexUtil.toHexString(extra) + '}';
    }
}
