/*
 * Pairs an error code with a typed payload for ModbusDevice callers; success means code zero, and
 * failed reads carry null data.
 */
package ru.torteza.locker2.avangard.modbus;

public class ModbusResult<T> {

    private final int errorCode;
    private final T data;

    public ModbusResult(int errorCode, T data) {
        this.errorCode = errorCode;
        this.data = data;
    }

    public boolean isSuccess() {
        return errorCode == 0;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ModbusResult{" +
                "errorCode=" + errorCode +
                ", data=" + data +
                '}';
    }
}
