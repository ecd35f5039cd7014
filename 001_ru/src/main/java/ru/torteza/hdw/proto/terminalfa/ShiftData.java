/*
 * Immutable value of the shift parameters reply, with equality over all three fields.
 */
package ru.torteza.hdw.proto.terminalfa;

import java.util.Objects;

/**
 * Shift parameters (command 0x20): whether the shift is open, its number and the number of the
 * last receipt in it.
 */
public class ShiftData {
    private final boolean shiftOpen;
    private final int shiftNumber;
    private final int receiptNumber;

    /**
     * Stores the decoded values without checking them.
     */
    public ShiftData(boolean shiftOpen, int shiftNumber, int receiptNumber) {
        this.shiftOpen = shiftOpen;
        this.shiftNumber = shiftNumber;
        this.receiptNumber = receiptNumber;
    }

    public boolean isShiftOpen() {
        return shiftOpen;
    }

    public int getShiftNumber() {
        return shiftNumber;
    }

    public int getReceiptNumber() {
        return receiptNumber;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ShiftData that = (ShiftData) o;
        // Equal only when the open flag, the shift number and the receipt number all match. A new
        // receipt in the same shift therefore makes two readings differ, as does closing the
        // shift.
        return shiftOpen == that.shiftOpen && shiftNumber == that.shiftNumber && receiptNumber == that.receiptNumber;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal readings hash alike.
        return Objects.hash(shiftOpen, shiftNumber, receiptNumber);
    }

    @Override
    public String toString() {
        return "ShiftData{" +
                "shiftOpen=" + shiftOpen +
                ", shiftNumber=" + shiftNumber +
                ", receiptNumber=" + receiptNumber +
                '}';
    }
}
