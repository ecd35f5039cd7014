/*
 * Value object for one polled status: a code plus an optional sub-code. Equality over both fields
 * is what lets the handler skip repeated polls.
 */
package ru.torteza.hardware.proto.id003;

import java.util.Objects;

import ru.torteza.io.ByteUtil;

public class Status {
    private final int code;
    private final Integer subCode;


    public Status(int code) {
        this.code = code;
        this.subCode = null;
    }

    public Status(int code, Integer subCode) {
        this.code = code;
        this.subCode = subCode;
    }

    public int getCode() {
        return code;
    }

    public Integer getSubCode() {
        return subCode;
    }

    /**
     * Returns an int even when no sub-code was sent, e.g. Status(0x16).subCodeOr(0) is 0.
     */
    public int subCodeOr(int defaultValue) {
        return subCode != null ? subCode : defaultValue;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof Status)) {
            return false;
        }

        final Status that = (Status) other;
        if (this.code != that.code) {
            return false;
        }

        return Objects.equals(this.subCode, that.subCode);
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals. A null sub-code adds 0, so Status(0x11) hashes to 31 * 17 =
        // 527.
        return 31 * this.code + (subCode != null ? subCode.hashCode() : 0);
    }

    @Override
    public String toString() {
        // The sub-code is printed only when present, as two-digit upper-case hex, e.g.
        // "subStatus=0x05".
        return "Status{" +
                "status=" + ByteUtil.formatHexPrefixed(code) +
                (subCode != null ? ", subStatus=" + String.format("0x%02X", subCode) : "") +
                '}';
    }
}
