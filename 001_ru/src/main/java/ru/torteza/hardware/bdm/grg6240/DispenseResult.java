/*
 * Holds a dispense reply: the totals of dispensed and rejected notes plus one BoxResult per box.
 * Grg6240Dispenser reads only the box array and rebuilds its own results from each entry's
 * dispensed and rejected counts. Equality and hashing cover all three fields.
 */
package ru.torteza.hardware.bdm.grg6240;

import java.util.Arrays;

import ru.torteza.hdw.dev.cashdisp.boxed.BoxResult;

public class DispenseResult {
    private final int totalDispensed;
    private final int totalReject;
    /**
     * The array is stored as passed in, and getBoxResults returns that same array.
     */
    private final BoxResult[] boxResults;

    public DispenseResult(int totalDispensed, int totalReject, BoxResult[] boxResults) {
        this.totalDispensed = totalDispensed;
        this.totalReject = totalReject;
        this.boxResults = boxResults;
    }

    public BoxResult[] getBoxResults() {
        return boxResults;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        hash = 23 * hash + this.totalDispensed;
        hash = 23 * hash + this.totalReject;
        // deepHashCode and deepEquals rely on BoxResult's own hashCode and equals, so two results
        // match only when they have equal box entries in the same order.
        hash = 23 * hash + Arrays.deepHashCode(this.boxResults);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final DispenseResult other = (DispenseResult) obj;
        if (this.totalDispensed != other.totalDispensed) {
            return false;
        }
        if (this.totalReject != other.totalReject) {
            return false;
        }
        if (!Arrays.deepEquals(this.boxResults, other.boxResults)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "DispenseResult{" +
                "totalDispensed=" + totalDispensed +
                ", totalReject=" + totalReject +
                ", boxResults=" + Arrays.toString(boxResults) +
                '}';
    }
}
