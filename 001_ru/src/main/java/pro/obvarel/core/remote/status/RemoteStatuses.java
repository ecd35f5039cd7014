/*
 * Wraps a status integer from the server and exposes single bits as boolean flags. Equality and
 * the hash code depend on the integer alone, so two instances with the same state are equal.
 */
package pro.obvarel.core.remote.status;

import java.util.Objects;

public class RemoteStatuses {

    /**
     * Set only in the constructor in this class.
     */
    private int state;

    public RemoteStatuses(int state) {
        this.state = state;
    }

    public boolean isBlocked() {
        // Each flag tests one bit. For example, state 0x103 gives blocked, locked and ready, but
        // no fault.
        return (state & 0x01) != 0;
    }

    public boolean isLocked() {
        return (state & 0x02) != 0;
    }

    public boolean isReady() {
        return (state & 0x100) != 0;
    }

    public boolean hasFault() {
        return (state & 0x200) != 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        RemoteStatuses that = (RemoteStatuses) o;
        return state == that.state;
    }

    @Override
    public int hashCode() {
        return Objects.hash(state);
    }

    @Override
    public String toString() {
        // The printed prefix is PointRemoteStatuses, not the class name.
        return "PointRemoteStatuses{" +
                "state=" + state +
                '}';
    }
}
