/*
 * Generic outcome returned by ModbusDevice: the reply's error code, where 0 means success, and a
 * typed payload that ModbusDevice sets to null on failure or when the call returns nothing.
 */
package ru.torteza.locker2.lockerbox.modbus;

public class ModbusResult<T> {
    private final int errorCode;
    private final T data;


    public ModbusResult(int errorCode, T data) {
        this.errorCode = errorCode;
        this.data = data;
    }


    public boolean isSuccess(){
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
