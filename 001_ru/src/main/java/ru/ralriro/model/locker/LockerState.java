/*
 * Serializable, immutable report of one locker's number and malfunction flag, with JSON names set
 * for Gson and the class kept by ProGuard's Keep annotation. The number is range-checked at
 * construction, so an out-of-range value fails with IllegalArgumentException before any field is
 * set.
 */
package ru.ralriro.model.locker;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import proguard.annotation.Keep;

@Keep
public class LockerState implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("lockerNumber")
    private final int lockerNumber;

    @SerializedName("malfunction")
    private final boolean malfunction;

    public LockerState(final int lockerNumber, final boolean malfunction) {
        // Runs before assignment, so e.g. 45 throws and no object is created.
        LockerRanges.checkControllerNumber(lockerNumber);
        this.lockerNumber = lockerNumber;
        this.malfunction = malfunction;
    }

    public int getLockerNumber() {
        return lockerNumber;
    }

    public boolean isMalfunction() {
        return malfunction;
    }

    @Override
    public String toString() {
        return "LockerState{" +
                "lockerNumber=" + lockerNumber +
                ", malfunction=" + malfunction +
                '}';
    }
}
