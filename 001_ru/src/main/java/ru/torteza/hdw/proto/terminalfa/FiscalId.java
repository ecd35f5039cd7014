/*
 * Immutable holder of a shift number, a document number and a long hash value, with a getter for
 * each and a toString that prints all three.
 */
package ru.torteza.hdw.proto.terminalfa;

public class FiscalId {
    private final int shiftNum;
    private final int docNum;
    private final long hash;

    public FiscalId(int shiftNum, int docNum, long hash) {
        this.shiftNum = shiftNum;
        this.docNum = docNum;
        this.hash = hash;
    }

    public int getShiftNum() {
        return shiftNum;
    }

    public int getDocNum() {
        return docNum;
    }

    public long getHash() {
        return hash;
    }

    @Override
    public String toString() {
        return "FiscalId{" + "shiftNum=" + shiftNum + ", docNum=" + docNum + ", hash=" + hash + '}';
    }
    
    
}
