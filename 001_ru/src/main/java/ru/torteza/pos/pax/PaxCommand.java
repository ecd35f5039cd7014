/*
 * One PAX request: pack and frame ids, payload bytes and an optional reply timeout. The connector
 * reads these values to build the outgoing frame, and toString shows the payload as hex.
 */
package ru.torteza.pos.pax;

import ru.torteza.io.ByteUtil;

public class PaxCommand {

    private int packId;
    private int frameId;
    private byte[] data;
    /**
     * Nullable: pollDevice passes null, which leaves the port timeout as set for the ACK wait.
     * Otherwise PaxConnector multiplies it by 1000.
     */
    private final Integer timeout;

    public PaxCommand(int packId, int frameId, byte[] data, Integer timeout) {
        this.packId = packId;
        this.frameId = frameId;
        this.data = data;
        this.timeout = timeout;
    }

    public int getPackId() {
        return packId;
    }

    public int getFrameId() {
        return frameId;
    }

    public byte[] getData() {
        return data;
    }

    public Integer getTimeout() {
        return timeout;
    }

    @Override
    public String toString() {
        return "PaxCommand{" +
            "packId=" + packId +
            ", frameId=" + frameId +
            ", data=" + ByteUtil.toHex(data) +
            ", timeout=" + timeout +
            '}';
    }
}
