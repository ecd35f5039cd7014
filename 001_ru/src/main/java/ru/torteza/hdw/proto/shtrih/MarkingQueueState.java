/*
 * Immutable snapshot of the queue state. It has no getters and is read only through toString.
 */
package ru.torteza.hdw.proto.shtrih;

import java.util.Date;

/**
 * State of the marking notifications queue in the fiscal storage.
 */
public class MarkingQueueState {
    private final int state;
    private final int count;
    private final int firstDocNumber;
    /**
     * The Date is stored as passed, not copied, so a later change to the caller's Date shows here.
     */
    private final Date firstDocDate;
    private final int fillPercent;

    public MarkingQueueState(int state, int count, int firstDocNumber, Date firstDocDate, int fillPercent) {
        this.state = state;
        this.count = count;
        this.firstDocNumber = firstDocNumber;
        this.firstDocDate = firstDocDate;
        this.fillPercent = fillPercent;
    }

    @Override
    public String toString() {
        // firstDocDate prints through Date.toString, which uses the JVM's default time zone.
        return "MarkingQueueState{" +
                "state=" + state +
                ", count=" + count +
                ", firstDocNumber=" + firstDocNumber +
                ", firstDocDate=" + firstDocDate +
                ", fillPercent=" + fillPercent +
                '}';
    }
}
