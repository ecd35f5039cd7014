/*
 * Pairs the error code byte of a device reply with the data parsed from the same reply.
 * DispenserDevice tests the code against values such as 0x32, and toString prints it as hex.
 */
package ru.torteza.hardware.bdm.lcdm2000;

import ru.torteza.io.ByteUtil;

public class Result<T> {
    private final int errorCode;
    private final T data;

    public Result(int errorCode, T data) {
        this.errorCode = errorCode;
        this.data = data;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "Result{" +
                "error=" + ByteUtil.formatHexInts(new int[]{errorCode}) +
                ", data=" + data +
                '}';
    }
}
