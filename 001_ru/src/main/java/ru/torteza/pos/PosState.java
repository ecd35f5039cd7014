/*
 * Device state whose two constructors both pass 50 as the first argument, with an optional
 * sub-state.
 */
package ru.torteza.pos;

import ru.ralriro.model.hardware.DeviceState;

public class PosState extends DeviceState {

    public static final int STATE_BUSINESS_DAY_EXPIRE = 1;

    public PosState(int state) {
        super(50, state);
    }

    public PosState(int state, int sub) {
        super(50, state, sub);
    }
}
