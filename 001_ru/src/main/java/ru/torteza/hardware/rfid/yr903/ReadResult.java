package ru.torteza.hardware.rfid.yr903;

import java.util.Objects;

/**
 * Either the value read or the reader's error code with its description. The description is not
 * compared by equals, so two reads with the same code are equal.
 */
public class ReadResult<T> {
    private final int code;
    private final String message;
    private final T value;

    public ReadResult(int code, String message) {
        this.code = code;
        this.message = message;
        this.value = null;
    }

    public ReadResult(T value) {
        this.code = 0;
        this.message = null;
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ReadResult<?> that = (ReadResult<?>) o;
        return code == that.code && Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(code, value);
    }

    @Override
    public String toString() {
        return "ReadResult{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", value=" + value +
                '}';
    }
}
