package ru.torteza.hdw.proto.shtrih;

/**
 * Shift parameters from the fiscal storage: shift number and receipt number within it.
 */
public class ShiftParams {
    private final int shiftNumber;
    private final int receiptNumber;

    public ShiftParams(int shiftNumber, int receiptNumber) {
        this.shiftNumber = shiftNumber;
        this.receiptNumber = receiptNumber;
    }

    public int getShiftNumber() {
        return shiftNumber;
    }

    public int getReceiptNumber() {
        return receiptNumber;
    }

    @Override
    public String toString() {
        return "ShiftParams{" + "shiftNumber=" + shiftNumber + ", receiptNumber=" + receiptNumber + '}';
    }
}
