/*
 * Value object pairing a device class with an integer state code and an integer bit set of flags.
 * The listed state codes are zero for OK and negative for the shared error kinds; isOk checks only
 * the state, never the flags. Equality and hashing cover all three fields.
 */
package ru.torteza.hdw.handling;

public class DeviceState {

    public static final int STATE_OK = 0;
    public static final int STATE_CREATING_ERROR = -1;
    public static final int STATE_IO_ERROR = -2;
    public static final int STATE_EMPTY = -3;
    public static final int STATE_BUSY = -4;
    public static final int STATE_JAM = -5;
    public static final int STATE_UNKNOWN = -6;
    public static final int STATE_COMMON_ERROR = -7;
    public static final int STATE_SERVICING = -8;

    public static final int FLAG_OK = 0;
    /**
     * Sets only the sign bit, bit 31; HdwMsg.getFlags and getFlagsTitle scan bits 0 to 15 alone,
     * so this flag produces no text there.
     */
    public static final int FLAG_UNSTABLE_CONNECTION = 0x80000000;

    private final short deviceClass;
    private final int state;
    private int flags;

    /**
     * Leaves flags at 0, the same value as FLAG_OK.
     */
    public DeviceState(short deviceClass, int state){
        this.deviceClass = deviceClass;
        this.state = state;
    }

    public DeviceState(short deviceClass, int state, int flags){
        this.deviceClass = deviceClass;
        this.state = state;
        this.flags = flags;
    }

    public int getState() {
        return state;
    }

    public int getFlags() {
        return flags;
    }

    public short getDeviceClass() {
        return deviceClass;
    }

    /**
     * A state of STATE_OK with FLAG_UNSTABLE_CONNECTION set still returns true here.
     */
    public boolean isOk(){
        return state == STATE_OK;
    }

    //=========================== Utility ======================================

    @Override
    public String toString() {
        return "DeviceState{" + "deviceClass=" + deviceClass + ", state=" + state + ", flags=" + flags + '}';
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 29 * hash + this.deviceClass;
        hash = 29 * hash + this.state;
        hash = 29 * hash + this.flags;
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Uses instanceof, so unlike DeviceInfo.equals a subclass instance can compare equal.
        if (!(obj instanceof DeviceState)) {
            return false;
        }
        final DeviceState other = (DeviceState) obj;
        if (this.deviceClass != other.deviceClass) {
            return false;
        }
        if (this.state != other.state) {
            return false;
        }
        return this.flags == other.flags;
    }
}
