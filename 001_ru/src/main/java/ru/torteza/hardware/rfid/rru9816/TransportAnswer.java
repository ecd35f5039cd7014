/*
 * Holds one decoded reply as built by Transport.transact: the echoed command, the result code and
 * the payload bytes.
 */
package ru.torteza.hardware.rfid.rru9816;

import ru.torteza.io.ByteUtil;

class TransportAnswer {
    private final int command;
    private final int resultCode;
    private final byte[] data;

    public TransportAnswer(int command, int resultCode, byte[] data) {
        this.command = command;
        this.resultCode = resultCode;
        this.data = data;
    }

    /**
     * Only result code 0 counts as success. singleTagInventory still reads the data for other
     * codes when data is present.
     */
    public boolean isSuccess() {
        return resultCode == 0x00;
    }

    public int getResultCode() {
        return resultCode;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String toString() {
        return "TransportAnswer{" +
                "command=" + ByteUtil.formatHexPrefixed(command) +
                ", resultCode=" + resultCode +
                ", data=" + ByteUtil.toHex(data) +
                '}';
    }
}
