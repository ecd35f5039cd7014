package ru.torteza.hdw.listener;

import ru.ralriro.model.hardware.DeviceId;

/**
 * Слушатель проблем на устройствах.
 */
public interface ProblemListener {

    /**
     * Вызывается при возникновении проблемы на устройстве.
     *
     * @param deviceId идентификатор устройства.
     * @param problem описание проблемы.
     */
    void onProblem(DeviceId deviceId, String problem);

}
