/*
 * Immutable holder for the six unsigned bytes of Hopper.getVariableSet, stored in reply order;
 * toString is the only way the values are read back.
 */
package ru.torteza.hdw.proto.cctalk.hopper;

public class VariableSet {

    private final int currentLimit;
    private final int motorStopDelay;
    private final int payoutTimeout;
    private final int maximumCurrentMeasured;
    private final int supplyVoltage;
    private final int connectorAddress;

    /**
     * Argument order must match data[0] through data[5] as read by Hopper.getVariableSet.
     */
    public VariableSet(
            final int currentLimit,
            final int motorStopDelay,
            final int payoutTimeout,
            final int maximumCurrentMeasured,
            final int supplyVoltage,
            final int connectorAddress) {

        this.currentLimit = currentLimit;
        this.motorStopDelay = motorStopDelay;
        this.payoutTimeout = payoutTimeout;
        this.maximumCurrentMeasured = maximumCurrentMeasured;
        this.supplyVoltage = supplyVoltage;
        this.connectorAddress = connectorAddress;

    }

    @Override
    public String toString() {
        return "VariableSet{" + "currentLimit=" + currentLimit + ", motorStopDelay=" + motorStopDelay
                + ", payoutTimeout=" + payoutTimeout + ", maximumCurrentMeasured="
                + maximumCurrentMeasured + ", supplyVoltage=" + supplyVoltage + ", connectorAddress="
                + connectorAddress + '}';
    }
}
