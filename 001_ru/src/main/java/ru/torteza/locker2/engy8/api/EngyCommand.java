/*
 * Describes one request: its code, optional payload bytes (null meaning none) and the reply
 * expected. EngyConnector uses it to build the frame and to validate the answer.
 */
package ru.torteza.locker2.engy8.api;

import java.util.Arrays;

public class EngyCommand {
    private final int code;
    private final byte[] data;
    private final AnswerParams answerParams;

    public EngyCommand(int requestCode, byte[] data, AnswerParams answerParams) {
        this.code = requestCode;
        this.data = data;
        this.answerParams = answerParams;
    }

    public byte[] getData() {
        return data;
    }

    public int getRequestCode() {
        return code;
    }

    public AnswerParams getAnswerParams() {
        return answerParams;
    }

    @Override
    public String toString() {
        return "EngyCommand{" +
                "requestCode=" + code +
                ", data=" + Arrays.toString(data) +
                ", answerParams=" + answerParams +
                '}';
    }
}
