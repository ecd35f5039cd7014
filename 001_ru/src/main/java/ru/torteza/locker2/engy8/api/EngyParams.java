/*
 * Holds the board parameters decoded by getParams. The slave type decides cell addressing in
 * getCellStatus, where 0 means 16 cells per controller and any other value 24. The
 * ultrasonic-sensor flag appears only in toString.
 */
package ru.torteza.locker2.engy8.api;

public class EngyParams {
    private final int slaveType;
    private final boolean ultrasonicSensor;

    public EngyParams(int slaveType, boolean ultrasonicSensor) {
        this.slaveType = slaveType;
        this.ultrasonicSensor = ultrasonicSensor;
    }

    public int getSlaveType() {
        return slaveType;
    }

    @Override
    public String toString() {
        return "EngyParams{" +
                "slaveType=" + (slaveType == 0 ? "SLAVE_TYPE_16" : slaveType == 1 ? "SLAVE_TYPE_24" : "UNKNOWN-" + slaveType) +
                ", ultrasonicSensor=" + ultrasonicSensor +
                '}';
    }
}
