package pro.obvarel.hardware.signaling;

import ru.torteza.hdw.base.Device;

/**
 * Интерфейс устройств, способных индицировать различные состояния
 */
public interface StatusControl extends Device {

    /**
     * Метод для установки состояния индикации устройства
     * @param status новое состояние устройства
     */
    void setStatus(SignallerStatus status);
}
