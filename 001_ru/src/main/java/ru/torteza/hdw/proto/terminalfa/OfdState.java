/*
 * Immutable snapshot of a flag word wrapped in a BitMask, a read state and a queue size. Equals
 * and hashCode compare all three, so two snapshots are equal only when every field matches.
 */
package ru.torteza.hdw.proto.terminalfa;

import java.util.Objects;

import ru.torteza.hdw.BitMask;

public class OfdState {
    private final BitMask stateFlags;
    /**
     * readState has no getter and shows only through equals, hashCode and toString.
     */
    private final int readState;
    private final int queueSize;

    public OfdState(int stateFlags, int readState, int queueSize) {
        this.stateFlags = new BitMask(OfdState.class, "ofd", stateFlags);
        this.readState = readState;
        this.queueSize = queueSize;
    }

    public BitMask getStateFlags() {
        return stateFlags;
    }

    public int getQueueSize() {
        return queueSize;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Objects.hashCode accepts a null mask, matching the null-safe Objects.equals in equals.
        // Multiplying by 83 before each field makes field order count.
        hash = 83 * hash + Objects.hashCode(this.stateFlags);
        hash = 83 * hash + this.readState;
        hash = 83 * hash + this.queueSize;
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final OfdState other = (OfdState) obj;
        if (this.readState != other.readState) {
            return false;
        }
        if (this.queueSize != other.queueSize) {
            return false;
        }
        if (!Objects.equals(this.stateFlags, other.stateFlags)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "OfdState{" + "stateFlags=" + stateFlags + ", readState=" + readState + ", queueSize=" + queueSize + '}';
    }
}
