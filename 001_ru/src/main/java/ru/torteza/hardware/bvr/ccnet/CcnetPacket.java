/*
 * Holds one firmware block for update mode and renders it as a frame. The frame has a 6-byte
 * header (start byte, encoded length, 16-bit parameter, command byte) followed by payload bytes
 * collected from hex text.
 */
package ru.torteza.hardware.bvr.ccnet;

import java.util.LinkedList;

class CcnetPacket {

    private int length;

    private int command;

    private int parameter;

    /**
     * Payload bytes in append order; toBytes() copies them after the header.
     */
    private final LinkedList<Byte> payload;

    public CcnetPacket() {
        payload = new LinkedList<Byte>();
    }

    // STX, длина (2 байта), параметр (младший, старший), команда, данные
    public byte[] toBytes() {
        // The header takes 6 bytes, so 256 payload bytes give a 262-byte array.
        byte[] result = new byte[payload.size() + 6];
        result[0] = 0x02;
        result[1] = lengthHigh();
        result[2] = lengthLow();
        result[3] = parameterLow();
        result[4] = parameterHigh();
        result[5] = command();

        for (int i = 0; i < payload.size(); i++) {
            result[i + 6] = payload.get(i);
        }

        return result;
    }

    public byte lengthHigh() {
        // Length is encoded as length + 12; for example, 256 becomes 268 = 0x010C, so the high
        // byte is 0x01 and the low byte is 0x0C.
        return (byte) ((length + 12) >> 8 & 0xFF);
    }

    public byte lengthLow() {
        return (byte) ((length + 12) & 0xFF);
    }

    public byte command() {
        return (byte) (command & 0xFF);
    }

    public byte parameterHigh() {
        return (byte) (parameter >> 8 & 0xFF);
    }

    public byte parameterLow() {
        return (byte) (parameter & 0xFF);
    }

    public void appendHex(String line) {
        // Each pair of hex characters becomes one byte; for example, "0AFF" adds 0x0A and 0xFF. An
        // odd-length string throws on its last substring.
        for (int i = 0; i < line.length(); i += 2) {
            Byte b = (byte) Integer.parseInt(line.substring(i, i + 2), 16);
            payload.add(b);
        }
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public void setParameter(int parameter) {
        this.parameter = parameter;
    }
}
