package ru.torteza.hdw.base;

import ru.ralriro.model.hardware.DeviceId;
import ru.ralriro.model.hardware.DeviceState;
import ru.torteza.hdw.listener.DeviceInfoListener;
import ru.torteza.hdw.listener.DeviceStateListener;
import ru.torteza.hdw.listener.ProblemListener;

/**
 * Основа для устройства.
 */
public interface Device {

    /**
     * Возвращает текущее состояние устройства.
     *
     * @return текущее состояние устройства
     */
    DeviceState getState();

    /**
     * @return {@code true} если устройство в рабочем состоянии.
     */
    boolean isOk();

    /**
     * Добавляет слушатель состояния устройства.
     *
     * @param listener новый слушатель
     */
    void addStateListener(DeviceStateListener listener);

    /**
     * Добавляет слушатель о подробной информации об устройстве.
     *
     * @param listener новый слушатель
     */
    void addInfoListener(DeviceInfoListener listener);


    /**
     * Добавляет слушатель возникновения проблемы на устройстве.
     *
     * @param listener новый слушатель
     */
    void addProblemListener(ProblemListener listener);

    /**
     * @return уникальный идентификатор устройства.
     */
    DeviceId getDeviceId();
}
