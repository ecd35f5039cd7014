package ru.torteza.hdw.dev.epp;

import ru.torteza.hdw.handling.DeviceState;

public class EppState extends DeviceState {

    /* Состояния для EPP */

    /**
     * Общая ошибка разрушения загруженных ключей
     */
    public static final int STATE_ERROR_KEYS = 0x01;

    /* Флаги для EPP*/
    public static final int FLAG_BATTERY_LOW = 0x01;        //Разряжена батарейка

    public EppState(int state) {
        // 8 - код устройства EPP
        super((short) 8, state);
    }

    public EppState(int state, int flag) {
        super((short) 8, state, flag);
    }
}
