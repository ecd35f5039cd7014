/*
 * Holds one board's status as two per-line flag arrays, switches and sensors, and compares them by
 * content so LedsiApi.getStatus can log a board only when its status differs from the cached one.
 */
package ru.torteza.locker2.ledsi.protocol;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

public class ControllerStatus {
    private final boolean[] switches;
    private final boolean[] sensors;

    public ControllerStatus(boolean[] switches, boolean[] sensors) {
        this.switches = switches;
        this.sensors = sensors;
    }

    /**
     * The TreeSet returns indexes in ascending order; for switches {false, true, true} this gives
     * [1, 2], and an all-false array gives an empty set.
     */
    public Set<Integer> getSwitchedIndexes() {
        Set<Integer> keys = new TreeSet<>();
        for (int i = 0; i < switches.length; i++) {
            if (switches[i]) {
                keys.add(i);
            }
        }
        return keys;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ControllerStatus that = (ControllerStatus) o;
        return Arrays.equals(switches, that.switches) && Arrays.equals(sensors, that.sensors);
    }

    @Override
    public int hashCode() {
        return 31 * Arrays.hashCode(switches) + Arrays.hashCode(sensors);
    }

    @Override
    public String toString() {
        return "ControllerStatus{" +
                "switchState=" + Arrays.toString(switches) +
                ", sensorState=" + Arrays.toString(sensors) +
                '}';
    }
}
