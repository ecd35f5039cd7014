/*
 * A parsed reply from one board: sender id, echoed command, result code and optional payload, as
 * built by LedsiTransport.parseAnswer.
 */
package ru.torteza.locker2.ledsi.protocol;

import ru.torteza.io.ByteUtil;

class RawAnswer {
    private final int senderId;
    private final int cmd;
    private final int resultCode;
    private final byte[] data;

    public RawAnswer(int senderId, int cmd, int resultCode, byte[] data){
        this.senderId = senderId;
        this.cmd = cmd;
        this.resultCode = resultCode;
        this.data = data;
    }

    public int getSenderId() {
        return senderId;
    }

    /**
     * 0x30 is the only success code; parseAnswer attaches data only in that case, so failed
     * answers return null from getData.
     */
    public boolean isSuccess() {
        return resultCode == 0x30;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String toString() {
        return "RawAnswer{" +
                "senderId=" + senderId +
                ", cmd=" + ByteUtil.formatHexInts(cmd) +
                ", resultCode=" + ByteUtil.formatHexInts(resultCode) +
                ", data=" + ByteUtil.toHex(data) +
                '}';
    }
}
