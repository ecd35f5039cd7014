/*
 * DeviceState with 16 as its fixed first argument, three state codes and three flag bits. The
 * FLAG_ values are distinct powers of two, so several can be OR-ed into one flags int.
 */
package ru.torteza.hdw.dev.cashdisp;

import ru.ralriro.model.hardware.DeviceState;

public class BdsState extends DeviceState {
    public static final int STATE_JAMM = 0x01;
    public static final int STATE_REJECT_BOX_ERROR = 0x02;
    public static final int STATE_INCORRECT_CASSETTE_POSITION = 0x03;

    public static final int FLAG_BOX_NEAR_END = 0x01;
    public static final int FLAG_BOX_IN_ERROR = 0x02;
    public static final int FLAG_BOX_OUT = 0x04;

    public BdsState(int state) {
        super(16, state);
    }

    public BdsState(int state, int flags) {
        super(16, state, flags);
    }
}
