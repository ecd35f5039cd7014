/*
 * Immutable holder of a dispenser's box layout numbers, set once in the constructor. Values are
 * stored as given, so zero or negative values pass through unchanged.
 */
package ru.torteza.hdw.dev.cashdisp;

public class CashDispenserDescriptor {
    private final int boxCapacity;
    /**
     * Capacity used only for the reject box that NoteDispenserWorker builds; CoinHopperWorker does
     * not read it.
     */
    private final int rejectBoxCapacity;
    /**
     * Number of dispensing boxes; the workers size their box arrays and their per-box count arrays
     * from it.
     */
    private final int boxCount;
    /**
     * Passed into each dispensing box's BoxReference by both workers.
     */
    private final int boxDispenseCount;

    public CashDispenserDescriptor(
        int boxCapacity, int rejectBoxCapacity, int boxCount, int boxDispenseCount
    ) {
        this.boxCapacity = boxCapacity;
        this.rejectBoxCapacity = rejectBoxCapacity;
        this.boxCount = boxCount;
        this.boxDispenseCount = boxDispenseCount;
    }

    public int getBoxCapacity() {
        return boxCapacity;
    }

    public int getRejectBoxCapacity() {
        return rejectBoxCapacity;
    }

    public int getBoxCount() {
        return boxCount;
    }

    public int getBoxDispenseCount() {
        return boxDispenseCount;
    }

    @Override
    public String toString() {
        return "CashDispenserDescriptor{" +
                "boxCapacity=" + boxCapacity +
                ", rejectBoxCapacity=" + rejectBoxCapacity +
                ", boxCount=" + boxCount +
                ", boxDispenseCount=" + boxDispenseCount +
                '}';
    }
}
