/*
 * Holds one cassette's entry from the status reply: the raw flag byte, whether a cassette is
 * present, its thickness and its length. Equality and hash cover all four fields, so a Status
 * holding these compares unequal whenever any cassette field changes, and that comparison is what
 * drives state re-reporting in EcdmDevice.
 */
package ru.torteza.hardware.bdm.ecdm400;

import ru.torteza.io.ByteUtil;

public class CassetteStatus {

    /**
     * The raw reply byte widened to int, so it is negative when the byte's top bit is set; masks
     * such as 0x04 and 0x08 still test the same bits.
     */
    private final int statusFlags;
    private final boolean exist;
    private final int thickness;
    private final int length;

    public CassetteStatus(int statusFlags, boolean exist, int thickness, int length) {
        this.statusFlags = statusFlags;
        this.exist = exist;
        this.thickness = thickness;
        this.length = length;
    }

    public int getStatusFlags() {
        return statusFlags;
    }

    @Override
    public String toString() {
        return "CassetteStatus{" + "statusFlags=" + ByteUtil.formatHexInts(statusFlags) + ", exist=" + exist + ", thickness=" + thickness + ", length=" + length + '}';
    }

    @Override
    public int hashCode() {
        // With all fields zero and exist false, the result is 7·83⁴ = 332208247.
        int hash = 7;
        hash = 83 * hash + statusFlags;
        hash = 83 * hash + (exist ? 1 : 0);
        hash = 83 * hash + thickness;
        hash = 83 * hash + length;
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final CassetteStatus other = (CassetteStatus) obj;
        if (this.statusFlags != other.statusFlags) {
            return false;
        }
        if (this.exist != other.exist) {
            return false;
        }
        if (this.thickness != other.thickness) {
            return false;
        }
        if (this.length != other.length) {
            return false;
        }
        return true;
    }
}
