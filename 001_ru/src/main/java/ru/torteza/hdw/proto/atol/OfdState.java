/*
 * Immutable snapshot of three values: a flag mask, a read state and a queue size. equals and
 * hashCode both use all three, so equal objects always hash alike.
 */
package ru.torteza.hdw.proto.atol;

import java.util.Objects;

import ru.torteza.hdw.BitMask;

/**
 * Состояние подсистемы ОФД
 */
public class OfdState {
    /**
     * The raw mask is wrapped in a BitMask under the key ofd; equality of the flags depends on
     * BitMask.equals.
     */
    private final BitMask stateFlags;
    private final int readState;
    private final int queueSize;

    public OfdState(int mask, int readState, int queueSize) {
        this.stateFlags = new BitMask(OfdState.class, "ofd", mask);
        this.readState = readState;
        this.queueSize = queueSize;
    }

    /**
     * Only the queue size is exposed; the flags and the read state are visible only through
     * toString and equals.
     */
    public int getQueueSize() {
        return queueSize;
    }

    @Override
    public int hashCode() {
        int hash = 7;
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
        return "OfdState{"
                + "stateFlags=" + stateFlags
                + ", readState=" + readState
                + ", queueSize=" + queueSize
                + '}';
    }
}
