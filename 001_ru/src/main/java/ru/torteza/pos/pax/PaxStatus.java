package ru.torteza.pos.pax;

/**
 * Reply to a device poll: two big-endian ints, the status code and its detail.
 */
public class PaxStatus {
    private final int code;
    private final int detail;

    public PaxStatus(int code, int detail) {
        this.code = code;
        this.detail = detail;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "PaxStatus{" +
                "code=" + code +
                ", detail=" + detail +
                '}';
    }
}
