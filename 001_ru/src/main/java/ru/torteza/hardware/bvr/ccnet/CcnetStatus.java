/*
 * Package-private value for one poll reply: the state byte and the parameter byte after it. Two
 * replies are equal when both bytes match.
 */
package ru.torteza.hardware.bvr.ccnet;

/**
 * Reply to the poll command: the state byte and the optional parameter byte that follows it.
 */
class CcnetStatus {

    private final int state;
    /**
     * No flag records whether a parameter byte was present; the field holds whatever value the
     * parser passed in.
     */
    private final int parameter;

    public CcnetStatus(int state, int parameter) {
        this.state = state;
        this.parameter = parameter;
    }

    public int getState() {
        return state;
    }

    public int getParameter() {
        return parameter;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CcnetStatus other = (CcnetStatus) o;
        return state == other.state && parameter == other.parameter;
    }

    @Override
    public int hashCode() {
        return 31 * state + parameter;
    }

    @Override
    public String toString() {
        // Hex without zero padding, so a state of 1 prints as 0x1, not 0x01.
        return "CcnetStatus{" + "state=0x" + Integer.toHexString(state) + ", parameter=0x" + Integer.toHexString(parameter) + '}';
    }
}
