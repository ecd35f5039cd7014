/*
 * Device state for a card dispenser, built with the category value 15, which is the same value
 * DispenserConfiguration.getDeviceId passes to DeviceId.
 */
package ru.torteza.hdw.dev.cvd;

import ru.ralriro.model.hardware.DeviceState;

public class CvdState extends DeviceState {

    /**
     * A bit for the flags argument, combined with other flags by OR.
     */
    public static final int FLAG_NEAR_EMPTY = 0x01;
    /**
     * A state code for the state argument, not a flag bit.
     */
    public static final int STATE_PREPARE_CARD_ERROR = 1;

    public CvdState(int state) {
        super(15, state);
    }

    public CvdState(int state, int flags) {
        super(15, state, flags);
    }

}
