/*
 * Immutable holder of a locker id, the sorted set of its open doors and whether a user is present,
 * serialized by Gson under the given field names. The constructor checks the id range and rejects
 * a null set, so getOpenDoors never returns null for an object built through it.
 */
package ru.ralriro.model.locker;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.SortedSet;

import proguard.annotation.Keep;

@Keep
public class OpenDoors implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("lockerId")
    private final int lockerId;

    @SerializedName("openDoors")
    private final SortedSet<Integer> openDoors;

    @SerializedName("hasUser")
    private final boolean hasUser;

    public OpenDoors(final int lockerId, final SortedSet<Integer> openDoors, final boolean hasUser) {
        LockerRanges.checkControllerNumber(lockerId);
        // An empty set is accepted and means no doors are open.
        if (openDoors == null) {
            throw new IllegalArgumentException("Open doors is null");
        }
        this.lockerId = lockerId;
        // The set is stored and later returned as the same reference, so changes a caller makes
        // through it show up in this object.
        this.openDoors = openDoors;
        this.hasUser = hasUser;
    }

    public int getLockerId() {
        return lockerId;
    }

    public SortedSet<Integer> getOpenDoors() {
        return openDoors;
    }

    public boolean isHasUser() {
        return hasUser;
    }

    @Override
    public String toString() {
        return "OpenDoors{" +
                "lockerId=" + lockerId +
                ", openDoors=" + openDoors +
                ", hasUser=" + hasUser +
                '}';
    }
}
