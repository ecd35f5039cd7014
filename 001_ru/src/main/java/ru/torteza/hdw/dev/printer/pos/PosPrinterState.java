/*
 * The STATE_ values are single codes, while the FLAG_ values are bits that combine.
 * PosPrinterDevice.getState clears FLAG_PAPER_NEAR_END when disabled. Device class is always 0.
 */
package ru.torteza.hdw.dev.printer.pos;

import ru.ralriro.model.hardware.DeviceState;

/**
 * Structure to hold state information for receipt printers.
 */
public class PosPrinterState extends DeviceState {

    public static final int STATE_PAPER_END      = 0x01;
    public static final int STATE_COVER_OPEN     = 0x02;
    public static final int STATE_OVER_HEAT      = 0x03;
    public static final int STATE_WRONG_VOLTAGE  = 0x04;
    public static final int STATE_CUTTER_ERROR   = 0x05;

    public static final int FLAG_PAPER_NEAR_END  = 0x01;
    public static final int FLAG_NO_PRINTING     = 0x100;


    public PosPrinterState(int state, int flags) {
        super(0, state, flags);
    }
}
