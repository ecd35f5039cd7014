/*
 * Describes the reply expected for a command: its response code and an inclusive payload length
 * range. A null bound leaves that side open, and the two-argument constructor fixes an exact
 * length.
 */
package ru.torteza.locker2.engy8.api;

public class AnswerParams {
    private final int answerCode;
    private final Integer answerMinLen;
    private final Integer answerMaxLen;

    public AnswerParams(int answerCode, int answerLen) {
        this(answerCode, answerLen, answerLen);
    }

    public AnswerParams(int answerCode, Integer answerMinLen, Integer answerMaxLen) {
        this.answerCode = answerCode;
        this.answerMinLen = answerMinLen;
        this.answerMaxLen = answerMaxLen;
    }

    public int getAnswerCode() {
        return answerCode;
    }

    /**
     * For min 3 and max null, lengths 3 and 500 pass while 2 fails; for an exact length of 8, only
     * 8 passes.
     */
    public boolean isLengthValid(int len) {
        if (answerMinLen != null && len < answerMinLen) {
            return false;
        }
        if(answerMaxLen != null && len > answerMaxLen) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return "AnswerParams{" +
                "answerCode=" + answerCode +
                ", answerMinLen=" + answerMinLen +
                ", answerMaxLen=" + answerMaxLen +
                '}';
    }
}
