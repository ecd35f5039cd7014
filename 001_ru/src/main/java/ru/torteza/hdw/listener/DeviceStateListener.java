package ru.torteza.hdw.listener;

import ru.ralriro.model.hardware.DeviceState;

/**
 * Слушатель состояния устройства.
 */
public interface DeviceStateListener {

    /**
     * Вызывается при изменении состояния устройства.
     *
     * @param state текущее состояние устройства.
     */
    void onStateChanged(DeviceState state);
}
