/*
 * Package-private value for one cassette's entry in a status reply. equals and hashCode use all
 * four fields, so two identical entries compare equal.
 */
package ru.torteza.hardware.bdm.lcdm4000;

import java.util.Objects;

/**
 * One cassette's part of a status reply: the presence byte ('0' when absent), the lock flag and
 * two counters as the reply gives them.
 */
class CassetteState {
    /**
     * Kept as a character code: isExist counts any value above '0' (48) as present, so '0' or
     * anything below it means absent.
     */
    private final int presence;
    private final boolean locked;
    /**
     * The two counters have no getters; they show up only in equals, hashCode and toString.
     */
    private final int firstCount;
    private final int secondCount;

    public CassetteState(int presence, boolean locked, int firstCount, int secondCount) {
        this.presence = presence;
        this.locked = locked;
        this.firstCount = firstCount;
        this.secondCount = secondCount;
    }

    public boolean isExist() {
        return presence > '0';
    }

    public boolean isLocked() {
        return locked;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CassetteState that = (CassetteState) o;
        return presence == that.presence && locked == that.locked
                && firstCount == that.firstCount && secondCount == that.secondCount;
    }

    @Override
    public int hashCode() {
        return Objects.hash(presence, locked, firstCount, secondCount);
    }

    @Override
    public String toString() {
        // presence is cast to char for printing, so 49 prints as 1.
        return "CassetteState{" +
                "presence=" + (char) presence +
                ", locked=" + locked +
                ", firstCount=" + firstCount +
                ", secondCount=" + secondCount +
                '}';
    }
}
