/*
 * Lists card positions, each with the byte sent as FC data, the milliseconds dispenseTo sleeps
 * after sending it, and the low-three-bit state that confirms arrival. Take's code goes unused
 * because Protocol sends DC for it. Away, GateStart and Pos3 all share state 0.
 */
package ru.torteza.hardware.cvd.crt570;

public enum DispensePosition {
    Barcode(0x40, 1000, 3),
    Take(0x34, 1500, 1),
    Grab(0x31, 700, 4),
    Away(0x30, 1500, 0),
    GateCenter(0x32, 1500, 2),
    GateEnd(0x33, 1500, 1),
    GateStart(0x36, 1500, 0),
    Pos3(0x35, 1500, 0),
    GateEnd2(0x37, 1500, 3);
    private final int code;
    private final int timeout;
    private final int state;

    DispensePosition(int code, int timeout, int state) {
        this.code = code;
        this.timeout = timeout;
        this.state = state;
    }

    public int getCode() {
        return code;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getState() {
        return state;
    }

    @Override
    public String toString() {
        return "DispensePosition{" +
            "code=" + code +
            ", timeout=" + timeout +
            ", state=" + state +
            '}';
    }

}
