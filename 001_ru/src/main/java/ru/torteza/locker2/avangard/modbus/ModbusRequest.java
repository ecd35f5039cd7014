/*
 * Holds one request's address, function code and payload, plus the expected reply length, for
 * ModbusTransport to frame and parse. The constructor rejects a function outside 1..127 and a null
 * payload, and stores the address one higher than given.
 */
package ru.torteza.locker2.avangard.modbus;

import ru.torteza.io.ByteUtil;

public class ModbusRequest {

    private final byte deviceAddress;
    private final byte function;
    private final byte[] data;
    //выраженное в байтах
    private final int baseAnswerLen;
    /**
     * Header index of a byte whose unsigned value adds to baseAnswerLen, or null when the reply
     * length is fixed.
     */
    private final Integer addAnswerLenPosition;

    public ModbusRequest(final int deviceAddress, final int function, final byte[] data, final int base_answer_len, final Integer add_answer_len_position) {
        if (function < 1 || function > 0x7f) {
            throw new IllegalArgumentException("Function must be in range 1..127");
        }
        if (data == null) {
            throw new IllegalArgumentException("Data is null");
        }
        // The stored address is deviceAddress + 1 converted by ByteUtil.toByte; the transport both
        // sends it and checks replies against it.
        this.deviceAddress = ByteUtil.toByte(deviceAddress + 1);
        this.function = ByteUtil.toByte(function);
        this.data = data;
        this.baseAnswerLen = base_answer_len;
        this.addAnswerLenPosition = add_answer_len_position;
    }

    public byte getDeviceAddress() {
        return deviceAddress;
    }

    public byte getFunction() {
        return function;
    }

    public byte[] getData() {
        return data;
    }

    public int getBaseAnswerLen() {
        return baseAnswerLen;
    }

    public Integer getAddAnswerLenPosition() {
        return addAnswerLenPosition;
    }

    @Override
    public String toString() {
        return "ModbusRequest{" + "deviceAddress=" + deviceAddress + ", function=" + function + ", data=" + ByteUtil.toHex(data) + ", baseAnswerLen=" + baseAnswerLen + ", addAnswerLenPosition=" + addAnswerLenPosition + '}';
    }

}
