/*
 * Holds one Kerong request: the board, relay and command byte the transport writes into the
 * packet, plus an optional reply code. The transport uses that reply code both to decide whether
 * to read a response and to check the response's command byte. All fields are final and set once
 * in the constructors.
 */
package ru.torteza.locker2.kerong48.api;

public class KerongCommand {
    private final int controllerNum;
    private final int relayNum;
    private final int cmd;
    /**
     * Null means fire-and-forget: KerongTransport.send returns null without reading.
     */
    private final Integer answerCode;

    /**
     * Used for commands that expect no reply, such as openRelay.
     */
    public KerongCommand(int controllerNum, int relayNum, int cmd) {
        this(controllerNum, relayNum, cmd, null);
    }

    public KerongCommand(int controllerNum, int relayNum, int cmd, Integer answerCode) {
        this.controllerNum = controllerNum;
        this.relayNum = relayNum;
        this.cmd = cmd;
        this.answerCode = answerCode;
    }

    public int getControllerNum() {
        return controllerNum;
    }

    public int getRelayNum() {
        return relayNum;
    }

    public int getCmd() {
        return cmd;
    }

    public Integer getAnswerCode() {
        return answerCode;
    }

    @Override
    public String toString() {
        return "Command{" +
                "controllerNum=" + controllerNum +
                ", relayNum=" + relayNum +
                ", cmd=" + cmd +
                ", answerCode=" + answerCode +
                '}';
    }
}
