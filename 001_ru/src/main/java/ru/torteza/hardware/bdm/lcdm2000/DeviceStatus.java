/*
 * Immutable value holding the two sensor bytes of one status reply; two instances are equal when
 * both bytes match.
 */
package ru.torteza.hardware.bdm.lcdm2000;

/**
 * The two sensor bytes of a status reply.
 */
public class DeviceStatus {
    private final int sensor0;
    private final int sensor1;

    public DeviceStatus(int sensor0, int sensor1) {
        this.sensor0 = sensor0;
        this.sensor1 = sensor1;
    }

    public int getSensor0() {
        return sensor0;
    }

    public int getSensor1() {
        return sensor1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DeviceStatus other = (DeviceStatus) o;
        return sensor0 == other.sensor0 && sensor1 == other.sensor1;
    }

    @Override
    public int hashCode() {
        // Combines both bytes as 31*sensor0+sensor1, so sensor bytes 0x01 and 0x02 give 33.
        return 31 * sensor0 + sensor1;
    }

    @Override
    public String toString() {
        return "DeviceStatus{" +
                "sensor0=" + String.format("0x%02x", sensor0) +
                ", sensor1=" + String.format("0x%02x", sensor1) +
                '}';
    }
}
