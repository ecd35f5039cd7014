/*
 * Immutable value of a controller's version reply. All four parts are kept as strings, with
 * equality over all of them and a toString for logging. There are no getters, so callers compare
 * whole objects or print them.
 */
package ru.torteza.locker2.ledsi.protocol;

import java.util.Objects;

/**
 * Version data of a controller: hardware and software versions, serial number and the remaining
 * bytes as hex.
 */
public class ControllerState2 {
    private final String hardwareVersion;
    private final String softwareVersion;
    private final String serialNumber;
    /**
     * Compared and printed like the other fields, so any difference in the trailing bytes makes
     * two states unequal.
     */
    private final String extra;

    public ControllerState2(String hardwareVersion, String softwareVersion, String serialNumber, String extra) {
        this.hardwareVersion = hardwareVersion;
        this.softwareVersion = softwareVersion;
        this.serialNumber = serialNumber;
        this.extra = extra;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass, so a subclass instance never equals a ControllerState2, and null returns
        // false.
        if (o == null || getClass() != o.getClass()) return false;

        ControllerState2 that = (ControllerState2) o;
        // Each comparison goes through Objects.equals, so a null part matches only another null.
        return Objects.equals(hardwareVersion, that.hardwareVersion) && Objects.equals(softwareVersion, that.softwareVersion)
                && Objects.equals(serialNumber, that.serialNumber) && Objects.equals(extra, that.extra);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal states hash alike.
        return Objects.hash(hardwareVersion, softwareVersion, serialNumber, extra);
    }

    @Override
    public String toString() {
        return "ControllerState2{" +
                "hardwareVersion='" + hardwareVersion + '\'' +
                ", softwareVersion='" + softwareVersion + '\'' +
                ", serialNumber='" + serialNumber + '\'' +
                ", extra='" + extra + '\'' +
                '}';
    }
}
