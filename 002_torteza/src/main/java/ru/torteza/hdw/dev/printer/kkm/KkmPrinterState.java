/*
 * Holds a KKM device state as a state code plus flags, with device class always 2, the class
 * KkmPrinter reports outside printer mode. STATE_* values are codes for the state argument, and
 * FLAG_* values are for the flags argument.
 */
package ru.torteza.hdw.dev.printer.kkm;

import ru.torteza.hdw.handling.DeviceState;

public class KkmPrinterState extends DeviceState {
    public static final int STATE_PAPER_END = 1;
    public static final int STATE_COVER_OPEN = 2;
    public static final int STATE_OVER_HEAT = 3;
    public static final int STATE_WRONG_VOLTAGE = 4;
    public static final int STATE_CUTTER_ERROR = 5;
    public static final int STATE_EKLZ_ERROR = 6;
    public static final int STATE_PASSWORD_ERROR = 7;
    public static final int STATE_BUFFER_OVERFLOW = 8;


    public static final int FLAG_PAPER_NEAR_END = 1;
    public static final int FLAG_NO_INTERNET_CONNECTION = 2;


    public KkmPrinterState(int state, int flags) {
        super((short) 2, state, flags);
    }
}
