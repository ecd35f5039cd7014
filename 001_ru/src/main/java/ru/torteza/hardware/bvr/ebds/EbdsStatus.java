/*
 * Decodes a seven-byte status frame into flags: byte 1 holds the note-handling state, byte 2
 * events and faults, byte 3 power-up, invalid command and failure, and byte 4 the busy flag. The
 * optional extended data carries the note descriptor. Equality and hashing ignore the lowest bit
 * of byte 0, so polls that differ only there count as unchanged.
 */
package ru.torteza.hardware.bvr.ebds;

import java.util.Arrays;

import ru.torteza.io.util.HexUtils;

public class EbdsStatus {

    private final byte[] data;
    private final byte[] ext;


    public EbdsStatus(byte[] data, byte[] ext) {
        // Rejects null or any length other than 7; ext may be null.
        if (data == null || data.length != 7) {
            throw new IllegalArgumentException("Data must be a length of 7 bytes, but recv: " + HexUtils.toHexSpaced(data));
        }
        this.data = data;
        this.ext = ext;
    }

    public boolean isIdle() {
        return (data[1] & 0x01) != 0;
    }

    /**
     * Only the idling bit is set in the second byte
     */
    public boolean isEnabled() {
        // E.g. 0x03, idle and accepting, is not enabled even though isIdle holds.
        return (data[1] == 0x01);
    }

    public boolean isAccepting() {
        return (data[1] & 0x02) != 0;
    }

    public boolean isEscrow() {
        return (data[1] & 0x04) != 0;
    }

    public boolean isStacking() {
        return (data[1] & 0x08) != 0;
    }

    public boolean isStacked() {
        // A stacked bit with null or all-zero extended data does not count, because the device
        // loop decodes the stacked note from ext on this edge.
        return (data[1] & 0x10) != 0 && ext != null && !isExtZero();
    }

    public boolean isReturning() {
        return (data[1] & 0x20) != 0;
    }

    public boolean isReturned() {
        return (data[1] & 0x40) != 0;
    }

    public boolean isCheated() {
        return (data[2] & 0x01) != 0;
    }

    public boolean isRejected() {
        return (data[2] & 0x02) != 0;
    }

    public boolean isJammed() {
        return (data[2] & 0x04) != 0;
    }

    public boolean isStackerFull() {
        return (data[2] & 0x08) != 0;
    }

    public boolean isStackOut() {
        return (data[2] & 0x10) != 0;
    }

    public boolean isPaused() {
        return (data[2] & 0x20) != 0;
    }

    public boolean isCalibrating() {
        return (data[2] & 0x40) != 0;
    }

    public boolean isPowerUp() {
        return (data[3] & 0x01) != 0;
    }

    public boolean isInvalidCommand() {
        return (data[3] & 0x02) != 0;
    }

    public boolean isFailure() {
        return (data[3] & 0x04) != 0;
    }

    public byte[] getExt() {
        return ext;
    }

    public byte[] getData() {
        return data;
    }

    public boolean isBusy() {
        return (data[4] & 0x02) != 0;
    }


    @Override
    public String toString() {
        return "EbdsStatus{" +
                "data=" + HexUtils.toHexSpaced(data) +
                ", ext=" + HexUtils.toHexSpaced(ext) +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        if (getClass() != o.getClass()) return false;
        EbdsStatus status = (EbdsStatus) o;
        // Bytes 1 to 6 must match exactly, and byte 0 is compared with its low bit masked, e.g.
        // 0x20 and 0x21 are equal; the constructor guarantees both arrays have 7 bytes.
        for (int i = 1; i < data.length; i++) {
            if (data[i] != status.data[i]) return false;
        }
        return (data[0] & 0xFE) == (status.data[0] & 0xFE);
    }

    @Override
    public int hashCode() {
        // Hashes the same bytes that equals compares, bytes 1 to 6 plus byte 0 without its low
        // bit, which keeps the hash consistent with equals.
        return 17 * 3 + 31 * Arrays.hashCode(Arrays.copyOfRange(data, 1, data.length)) + (data[0] & 0xFE);
    }

    private boolean isExtZero() {
        if (ext != null) {
            for (byte b : ext) {
                if (b != 0) {
                    return false;
                }
            }
        }
        return true;
    }

}
