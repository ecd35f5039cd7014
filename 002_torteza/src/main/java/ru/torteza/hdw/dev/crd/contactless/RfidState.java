/*
 * Device state with the fixed short 7 as first DeviceState argument, a state value such as
 * STATE_TRANSCEIVER_FAIL and optional flags.
 */
package ru.torteza.hdw.dev.crd.contactless;

import ru.torteza.hdw.handling.DeviceState;

public class RfidState extends DeviceState {

    public static final int STATE_TRANSCEIVER_FAIL = 1;


    public RfidState(int state) {
        super((short) 7, state);
    }

    public RfidState(int state, int flags) {
        super((short) 7, state, flags);
    }
}
