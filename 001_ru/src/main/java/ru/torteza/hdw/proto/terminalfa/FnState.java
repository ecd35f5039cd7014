/*
 * Immutable holder for a phase flag word wrapped in a BitMask, a current document type and whether
 * a shift is open.
 */
package ru.torteza.hdw.proto.terminalfa;

import ru.torteza.hdw.BitMask;

public class FnState {
    private final BitMask phase;
    private final int currentDocType;
    private final boolean shiftOpen;

    public FnState(int phase, int currentDocType, boolean shiftOpen) {
        // The phase mask has no getter and is visible only through toString.
        this.phase = new BitMask(FnState.class, "fn.phase", phase);
        this.currentDocType = currentDocType;
        this.shiftOpen = shiftOpen;
    }

    public int getCurrentDocType() {
        return currentDocType;
    }

    public boolean isShiftOpen() {
        return shiftOpen;
    }

    @Override
    public String toString() {
        return "FnState{" + "phase=" + phase + ", currentDocType=" + currentDocType + ", shiftOpen=" + shiftOpen + '}';
    }
}
