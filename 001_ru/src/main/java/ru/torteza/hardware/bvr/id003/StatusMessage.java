/*
 * Immutable value for one status reply; two replies are equal when both the code and the data byte
 * match.
 */
package ru.torteza.hardware.bvr.id003;

/**
 * Reply to the status request: the status code and the data byte that follows it.
 */
public class StatusMessage {

    private final int code;
    private final int data;

    public StatusMessage(int code, int data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public int getData() {
        return data;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        StatusMessage other = (StatusMessage) o;
        return code == other.code && data == other.data;
    }

    @Override
    public int hashCode() {
        // Computes 31*code+data, so code 0x11 with data 0 gives 527.
        return 31 * code + data;
    }

    @Override
    public String toString() {
        // Hex without zero padding, so a code of 1 prints as 0x1.
        return "StatusMessage{" + "code=0x" + Integer.toHexString(code) + ", data=0x" + Integer.toHexString(data) + '}';
    }
}
