/*
 * Holds the upper and lower box counts that DispenserProtocol.dispense parses from one reply;
 * DispenserDevice reads only the side it asked for, and toString feeds the logs.
 */
package ru.torteza.hardware.bdm.lcdm2000;

public class BoxesDispense {
    private final BoxCounts upper, lower;

    public BoxesDispense(BoxCounts upper, BoxCounts lower) {
        this.upper = upper;
        this.lower = lower;
    }

    public BoxCounts getUpper() {
        return upper;
    }

    public BoxCounts getLower() {
        return lower;
    }

    @Override
    public String toString() {
        return "BoxesDispense{"+
                "upper="+upper+
                ", lower="+lower +
                "}";
    }
}
