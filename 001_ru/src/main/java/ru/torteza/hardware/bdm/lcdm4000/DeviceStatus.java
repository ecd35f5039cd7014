/*
 * Pairs the device-level status byte, wrapped in a BitMask, with the four CassetteState entries of
 * a status reply. onIdle compares successive instances with equals to decide whether to publish
 * new states.
 */
package ru.torteza.hardware.bdm.lcdm4000;

import java.util.Arrays;
import java.util.Objects;

import ru.torteza.hdw.BitMask;

class DeviceStatus {

    private final BitMask deviceStatus;
    private final CassetteState[] cassetteStatuses;

    public DeviceStatus(int deviceStatus, CassetteState[] cassetteStatuses) {
        this.deviceStatus = new BitMask(DeviceStatus.class, "dev", deviceStatus);
        this.cassetteStatuses = cassetteStatuses;
    }

    public boolean isReady() {
        // Readiness depends only on BitMask.intersects with 16; no other status bit is consulted.
        return deviceStatus.intersects(16);
    }

    public CassetteState[] getCassetteStatuses() {
        return cassetteStatuses;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DeviceStatus that = (DeviceStatus) o;
        // The cassette arrays are compared element by element with each CassetteState's equals.
        return deviceStatus.equals(that.deviceStatus) &&
                Arrays.equals(cassetteStatuses, that.cassetteStatuses);
    }

    @Override
    public int hashCode() {

        // Combines the mask's hash with the element-wise array hash, matching the fields that
        // equals uses.
        int result = Objects.hash(deviceStatus);
        result = 31 * result + Arrays.hashCode(cassetteStatuses);
        return result;
    }

    @Override
    public String toString() {
        return "Status{" +
                "deviceStatus=" + deviceStatus +
                ", cassetteStatuses=" + Arrays.toString(cassetteStatuses) +
                '}';
    }
}
