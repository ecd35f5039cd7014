/*
 * Pairs a device result code with optional decoded data; the one-argument constructor leaves data
 * null, so callers check getError before getData.
 */
package ru.torteza.hardware.bdm.ecdm400;

public class Result<T> {

    private final int error;
    private final T data;

    public Result(int errorCode) {
        this.error = errorCode;
        this.data = null;
    }

    public Result(int errorCode, T data) {
        this.error = errorCode;
        this.data = data;
    }

    public int getError() {
        return error;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "Result{" + "error=" + error + ", data=" + data + '}';
    }
}
