package ru.torteza.hdw.listener;

import ru.ralriro.model.hardware.DeviceInfo;

/**
 * Слушатель информации об устройстве.
 */
public interface DeviceInfoListener {

    /**
     * Вызывается при обновлении информации об устройстве.
     *
     * @param info информация об устройстве.
     */
    void onDeviceInfoChanged(DeviceInfo info);
}
