/*
 * Immutable description of one Modbus request. It holds the device address and function byte to
 * send, the data bytes that follow them, and the expected reply length, which the transport uses
 * to decide how many bytes to read.
 */
package ru.torteza.locker2.lockerbox.modbus;

import ru.torteza.io.ByteUtil;

public class ModbusRequest {

    private final byte address;
    private final byte function;
    private final byte[] data;
    private final int baseAnswerLength;
    private final Integer addAnswerLenPosition;

    /**
     * baseAnswerLength is the reply length in bytes without any variable part.
     * addAnswerLenPosition, when not null, is the reply index whose unsigned byte gives the number
     * of extra bytes.
     */
    public ModbusRequest(int address, int function, byte[] data, int baseAnswerLength, Integer addAnswerLenPosition) {
        if (address < 0 || address > 246) {
            throw new IllegalArgumentException("Device address must be in range 0..246");
        }

        if (function < 1 || function > 127) {
            throw new IllegalArgumentException("Function must be in range 1..127");
        }

        if (data == null) {
            throw new IllegalArgumentException("Data is null");
        }

        // The byte sent is the given address plus one, so the allowed range 0..246 becomes 1..247
        // in the frame.
        this.address = ByteUtil.toByte(address + 1);
        this.function = ByteUtil.toByte(function);
        // The array is stored as given and not copied, so changing it afterwards changes the frame
        // built from it.
        this.data = data;
        this.baseAnswerLength = baseAnswerLength;
        this.addAnswerLenPosition = addAnswerLenPosition;
    }

    public byte getAddress() {
        return address;
    }

    public byte getFunction() {
        return function;
    }

    public byte[] getData() {
        return data;
    }

    public int getBaseAnswerLength() {
        return baseAnswerLength;
    }

    public Integer getAddAnswerLenPosition() {
        return addAnswerLenPosition;
    }

    @Override
    public String toString() {
        return "ModbusRequest{"
                + "deviceAddress=" + address
                + ", function=" + function
                + ", data=" + ByteUtil.toHex(data)
                + ", baseAnswerLen=" + baseAnswerLength
                + ", addAnswerLenPosition=" + addAnswerLenPosition
                + '}';
    }
}
