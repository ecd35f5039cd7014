/*
 * KKM device state made of one state code and a bit set of flags. It is always built with 2 as the
 * first argument to DeviceState.
 */
package ru.torteza.hdw.dev.printer.kkm;

import ru.ralriro.model.hardware.DeviceState;

public class KkmPrinterState extends DeviceState {

    public static final int
            STATE_PAPER_END = 1,
            STATE_COVER_OPEN = 2,
            STATE_OVER_HEAT = 3,
            STATE_WRONG_VOLTAGE = 4,
            STATE_CUTTER_ERROR = 5,
            STATE_EKLZ_ERROR = 6,
            STATE_PASSWORD_ERROR = 7,
            STATE_BUFFER_OVERFLOW = 8,
            STATE_BUSINESS_DAY_EXPIRE = 9;


    public static final int
            STATE_OVERFLOW = 10;


    /**
     * Each flag is a single bit, so flags combine with OR. For example, 0x1 | 0x40 gives 0x41,
     * which marks paper near end together with stored failed operations.
     */
    public static final int
            FLAG_PAPER_NEAR_END = 0x1,
            FLAG_NO_INTERNET_CONNECTION = 0x2,
            FLAG_ACCUMULATED_OVER_10_PAYMENTS = 0x4,
            FLAG_ACCUMULATED_OVER_50_PAYMENTS = 0x8,
            FLAG_ACCUMULATED_OVER_200_PAYMENTS = 0x10,
            FLAG_ACCUMULATED_OVER_1000_PAYMENTS = 0x20,
            FLAG_HAS_STORED_FAILED_OPERATIONS = 0x40,
            FLAG_OVERFLOW_SOON = 0x80,
            FLAG_NO_PRINTING = 0x100;


    public KkmPrinterState(int state, int flags) {
        super(2, state, flags);
    }
}
