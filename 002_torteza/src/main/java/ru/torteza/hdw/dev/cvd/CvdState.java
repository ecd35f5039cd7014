/*
 * Device state for the card dispenser, built with a fixed short code; the second constructor also
 * passes flags.
 */
package ru.torteza.hdw.dev.cvd;

import ru.torteza.hdw.handling.DeviceState;

public class CvdState extends DeviceState {

    public static final int STATE_PREPARE_CARD_ERROR = 0x01;

    public static final int FLAG_NEAR_EMPTY = 0x01;

    public CvdState(int state) {
        super((short)15, state);
    }

    public CvdState(int state, int flags) {
        super((short)15, state, flags);
    }
}
