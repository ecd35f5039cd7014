package ru.torteza.hdw.dev.printer.document;

import ru.ralriro.model.hardware.DeviceState;

public class DocPrinterState extends DeviceState {

    // Состояния
    public static final int STATE_TICKETS_END = 0x01;

    // Флаги - по 1-му младшему биту оставляем принтерам, которые умеют извещать о конце бумаги (в
    // развес)
    public static final int FLAG_PAPER_NEAR_END = 0x01;

    /**
     * Bits 4 to 7 give the counted paper remainder; reportState sets at most one of them.
     */
    public static final int FLAG_REST_LESS_100_PAPERS = 0x01 << 4;
    public static final int FLAG_REST_LESS_50_PAPERS = 0x01 << 5;
    public static final int FLAG_REST_LESS_25_PAPERS = 0x01 << 6;
    public static final int FLAG_REST_LESS_10_PAPERS = 0x01 << 7;

    public DocPrinterState(int state, int flags) {
        super(62, 0, state, flags);
    }

    /**
     * Same as the two-argument form with no flags set.
     */
    public DocPrinterState(int state) {
        super(62, 0, state, 0);
    }

}
