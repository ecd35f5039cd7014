/*
 * Immutable bitmask of which update units are enabled. It has value-based equality, so
 * ObvarelUpdater and UpdateObserver can detect real changes.
 */
package pro.obvarel.daemon.update;

import java.util.Objects;

/**
 * Update flags.
 */
public class UpdateState {

    /** Activate app update */
    public static final int JUST_APP = 1;

    /** Activate resources update */
    public static final int JUST_RES = 1 << 2;

    /**
     * Bit values in use: JUST_APP is 1 and JUST_RES is 1 << 2, which is 4.
     */
    private final int flags;

    public UpdateState(int flags) {
        this.flags = flags;
    }

    /**
     * True if any bit is shared, so hasFlag(5) holds when either the app bit or the resources bit
     * is set.
     */
    public boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    public boolean isApplicationActive() {
        return (flags & JUST_APP) != 0;
    }

    public boolean isResourcesActive() {
        return (flags & JUST_RES) != 0;
    }

    /**
     * True for any nonzero value, including bits that have no named constant.
     */
    public boolean isActive() {
        return flags != 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UpdateState that = (UpdateState) o;
        return flags == that.flags;
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, so the two stay consistent.
        return Objects.hash(flags);
    }

    @Override
    public String toString() {
        return "UpdateState{" +
                "applicationActive=" + isApplicationActive() +
                ", resourcesActive=" + isResourcesActive() +
                '}';
    }
}
