/*
 * Device state whose constructors both pass the fixed short 50 as the first DeviceState argument,
 * with a state value such as the STATE_ERROR_ codes 0x01 to 0x05 and optional flags.
 */
package ru.torteza.hdw.dev.crd.bcm;

import ru.torteza.hdw.handling.DeviceState;

public class BcmState extends DeviceState {
    public static final int STATE_ERROR_EPP = 0x01;
    public static final int STATE_ERROR_EPP_KEYS = 0x02;
    public static final int STATE_ERROR_CARD_READER = 0x03;
    public static final int STATE_ERROR_CARD_IN_GATE = 0x04;
    public static final int STATE_ERROR_NETWORK = 0x05;

    public BcmState(int state) {
        super((short) 50, state);
    }

    public BcmState(int state, int flags) {
        super((short) 50, state, flags);
    }
}
