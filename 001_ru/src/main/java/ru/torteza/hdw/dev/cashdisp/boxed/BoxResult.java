package ru.torteza.hdw.dev.cashdisp.boxed;

/**
 * One box's outcome of a dispense: count reached the customer, dispensed were taken from the box,
 * rejected went to the reject box. Whatever was taken and neither paid nor rejected is jammed.
 */
public class BoxResult {
    private final int count;
    private final int dispensed;
    private final int rejected;

    public BoxResult(int count, int dispensed, int rejected) {
        this.count = count;
        this.dispensed = dispensed;
        this.rejected = rejected;
    }

    public int getCount() {
        return count;
    }

    public int getDispensed() {
        return dispensed;
    }

    public int getRejected() {
        return rejected;
    }

    public int getJammed() {
        return Math.max(0, dispensed - count - rejected);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BoxResult other = (BoxResult) o;
        return count == other.count && dispensed == other.dispensed && rejected == other.rejected;
    }

    @Override
    public int hashCode() {
        return (31 * count + dispensed) * 31 + rejected;
    }

    @Override
    public String toString() {
        return "BoxResult{" +
                "count=" + count +
                ", dispensed=" + dispensed +
                ", rejected=" + rejected +
                '}';
    }
}
