/*
 * Extends DeviceState for one device kind and fixes its first DeviceState argument to 3 in both
 * constructors. The STATE_ values are numeric state codes passed as state, and FLAG_POSSIBLE_JAMM
 * is a bit passed as flags.
 */
package ru.torteza.hdw.dev.cashacc;

import ru.ralriro.model.hardware.DeviceState;

public class BvrState extends DeviceState {
    public static final int STATE_STACK_OVERFLOW = 0x01;
    public static final int STATE_STACK_OUT = 0x02;
    public static final int STATE_JAMM_IN_HEAD = 0x03;
    public static final int STATE_JAMM_IN_STACK = 0x04;
    public static final int STATE_STACK_MOTOR_ERROR = 0x05;
    public static final int STATE_TRANSPORT_MOTOR_ERROR = 0x06;
    public static final int STATE_ALIGN_MOTOR_ERROR = 0x07;
    public static final int STATE_INIT_STACK_ERROR = 0x08;
    public static final int STATE_OPTIC_CANAL_ERROR = 0x09;
    public static final int STATE_MAG_CANAL_ERROR = 0x0a;
    public static final int STATE_CAP_CANAL_ERROR = 0x0b;
    public static final int STATE_ROM_ERROR = 0x0c;
    /**
     * No constant uses 0x0d, so the codes jump from 0x0c to 0x0e, and 0x0f follows.
     */
    public static final int STATE_FRAUD_DETECTED = 0x0e;
    public static final int STATE_RECYCLER_ERROR = 0x0f;

    public static final int FLAG_POSSIBLE_JAMM = 0x01;

    public BvrState(int state) {
        super(3, state);
    }

    public BvrState(int state, int flags) {
        super(3, state, flags);
    }
}
