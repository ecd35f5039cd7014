/*
 * Reports a POS printer condition through DeviceState, passing a fixed zero short as the first
 * argument together with the given state code and flags.
 */
package ru.torteza.hdw.dev.printer.pos;

import ru.torteza.hdw.handling.DeviceState;

/**
 * Состояние POS принтера
 * 
 */
public class PosPrinterState 
        extends DeviceState {
    
    /**
     * These codes are consecutive numbers, not single bits. 0x0003 equals 0x0001 | 0x0002, so
     * compare whole values rather than masking them.
     */
    public static final int STATE_PAPER_END             = 0x0001;
	public static final int STATE_COVER_OPEN            = 0x0002;
    public static final int STATE_OVER_HEAT             = 0x0003;
	public static final int STATE_WRONG_VOLTAGE         = 0x0004;
    public static final int STATE_CUTTER_ERROR          = 0x0005;
    public static final int FLAG_PAPER_NEAR_END         = 0x0001;
	
	public PosPrinterState(int state, int flags) {
		super((short)0, state, flags);
	}
}
