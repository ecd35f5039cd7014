/*
 * Holds a state word wrapped in a BitMask built with this class and the key "fn.state", plus the
 * open document type, shift state, fnNum and current document number. Only currentDocNumber has a
 * getter; toString prints all the fields.
 */
package ru.torteza.hdw.proto.shtrih;

import ru.torteza.hdw.BitMask;

public class FnState {
    private final BitMask state;
    private final int currentOpenDocType;
    private final int shiftState;
    private final String fnNum;
    private final int currentDocNumber;

    public FnState(int state, int currentOpenDocType, int shiftState, String fnNum, int currentDocNumber) {
        this.state = new BitMask(FnState.class,"fn.state", state);
        this.currentOpenDocType = currentOpenDocType;
        this.shiftState = shiftState;
        this.fnNum = fnNum;
        this.currentDocNumber = currentDocNumber;
    }

    public int getCurrentDocNumber() {
        return currentDocNumber;
    }

    @Override
    public String toString() {
        return "FnState{" +
                "state=" + state +
                ", currentOpenDocType=" + currentOpenDocType +
                ", shiftState=" + shiftState +
                ", fnNum='" + fnNum + '\'' +
                ", currentDocNumber=" + currentDocNumber +
                '}';
    }
}
