/*
 * Carries a decoded reply: the error code taken from the high nibble of the function byte, where
 * zero means success, and the frame body the transport copied out.
 */
package ru.torteza.locker2.avangard.modbus;

import ru.torteza.io.ByteUtil;

public class ModbusResponse {

    private final int errorCode;
    private final byte[] data;

    public ModbusResponse(int errorCode, byte[] data) {
        this.errorCode = errorCode;
        this.data = data;
    }

    public boolean isSuccess() {
        return errorCode == 0;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ModbusResponse{" + "errorCode=" + errorCode + ", data=" + ByteUtil.toHex(data) + '}';
    }
}
