package ru.torteza.hdw.dev.printer.ticket;

import ru.ralriro.model.hardware.DeviceState;

public class TicketPrinterState extends DeviceState {
	
	/** Флаг, означающий, что закончилась бумага. */
    public static final int STATE_TICKETS_END=1;
    /**
     * Paper end as reported by the sensor.
     */
    public static final int STATE_SENSOR_PAPER_END=2;
    /** Флаг, означающий, что открылась крышка аппарата. */
    public static final int STATE_SENSOR_COVER_OPEN=3;
    /** Флаг, означающий, что аппарат перегрелся. */
    public static final int STATE_SENSOR_OVER_HEAT=4;
    /** Флаг, означающий, что обнаружена ошибка отрезчика билетов */
    public static final int STATE_SENSOR_CUTTER_ERROR=5;
    /** Флаг, означающий, что обнаружена ошибка блэкмарка */
    public static final int STATE_SENSOR_BLACKMARK_ERROR=6;
    

    /** Ошибка, означающая, что заканчивается бумага. **/
    public static final int FLAG_PAPER_NEAR_END=1;
    /** Оставшееся количество билетов менее 100 */
    public static final int FLAG_REST_LESS_100_TICKETS=0x10;
    /** Оставшееся количество билетов менее 50 */
    public static final int FLAG_REST_LESS_50_TICKETS=0x20;
    /** Оставшееся количество билетов менее 25 */
    public static final int FLAG_REST_LESS_25_TICKETS=0x40;
    /** Оставшееся количество билетов менее 10 */
    public static final int FLAG_REST_LESS_10_TICKETS=0x80;

    /**
     * state takes one STATE_ code, while flags is a bitwise OR of FLAG_ masks. For example,
     * FLAG_PAPER_NEAR_END | FLAG_REST_LESS_50_TICKETS = 0x21.
     */
    public TicketPrinterState(int state, int flags) {
        super(61, 0, state, flags);
    }

    /**
     * Same as passing flags 0.
     */
    public TicketPrinterState(int state) {
        super(61, 0, state, 0);
    }
}
