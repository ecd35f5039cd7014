/*
 * Wraps the status word read by RF or AP and answers queries by masking it. The low three bits
 * form the state, and single bits or groups mark conditions. equals and hashCode depend only on
 * the bits, so CardDispenser2 can detect status changes.
 */
package ru.torteza.hardware.cvd.crt570;

import java.util.ResourceBundle;

import ru.torteza.io.ByteUtil;

/** Status bits reported by the device; bit descriptions come from the messages bundle.
 */
public class Status {
    private final ResourceBundle bundle = ResourceBundle.getBundle(Protocol.class.getPackage().getName() + ".messages");

    private final int bits;

    public Status(int bits) {
        this.bits = bits;
    }

    public boolean isGateBlocked() {
        return hasBits(8);
    }

    public boolean isCardAtGate() {
        return hasBits(16);
    }

    /**
     * Mask 7 covers the whole state field, so this is true for any non-zero state.
     */
    public boolean hasCardInside() {
        return hasBits(7);
    }

    public boolean isJammed() {
        return hasBits(32);
    }

    public boolean needsReset() {
        return hasBits(512);
    }

    /**
     * 552 is 512 + 32 + 8: the needs-reset, jammed and gate-blocked bits. Any one of them counts
     * as an error.
     */
    public boolean isError() {
        return hasBits(552);
    }

    public int getState() {
        return bits & 0x07;
    }

    public boolean hasState(int state) {
        return getState() == state;
    }

    public boolean hasBits(int bits) {
        return (this.bits & bits) != 0;
    }

    public String describe() {
        if (bits == 0) return "OK";

        String text = "";
        // Only the low 16 bits are named. Bit 8 looks up key "state.0x0008", and the key itself is
        // used when the bundle lacks it.
        for (int i = 0; i < 16; i++) {
            int bit = 1 << i;
            if ((bits & bit) > 0) {
                text += (text.isEmpty() ? "" : ", ") + describeBit(bit);
            }
        }

        return text + "|" + ByteUtil.formatHexInts(new int[]{bits});
    }

    private String describeBit(int bit) {
        String key = "state." + String.format("0x%04x", bit);
        try {
            return bundle.getString(key);
        } catch (Exception ignore) {
            return key;
        }
    }

    @Override public int hashCode() {
        return 97 * 3 + bits;
    }

    @Override public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        final Status other = (Status) obj;
        return bits == other.bits;
    }

    @Override public String toString() {
        return "Status{" + describe() + "}";
    }
}
