/*
 * Holds one request: the target controller address, the command code, optional payload bytes and
 * the reply code the answer must carry. Connector.buildFrame uses these fields to lay out the
 * frame, and Connector.validateAnswer uses them to check the reply.
 */
package ru.torteza.locker2.aa24.api;

import ru.torteza.io.ByteUtil;

public class Command {
    private final int controllerNum, cmd;
    private final byte[] data;
    /**
     * Compared against byte 2 of the reply frame; a mismatch fails the exchange.
     */
    private final int answerCode;

    public Command(int controllerNum, int cmd, byte[] data, int answerCode) {
        this.controllerNum = controllerNum;
        this.cmd = cmd;
        // data may be null for commands with no payload. getDataLength then reports 0, and
        // buildFrame skips the copy.
        this.data = data;
        this.answerCode = answerCode;
    }

    public int getControllerNum() {
        return controllerNum;
    }

    public int getCmd() {
        return cmd;
    }

    public byte[] getData() {
        return data;
    }

    public int getDataLength() {
        return data == null ? 0 : data.length;
    }

    public int getAnswerCode() {
        return answerCode;
    }

    @Override
    public String toString() {
        return "Command{" +
                "controllerNum=" + controllerNum +
                ", cmd=" + cmd +
                ", data=" + ByteUtil.toHex(data) +
                ", answerCode=" + answerCode +
                '}';
    }
}
