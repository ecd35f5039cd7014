/*
 * Single-method callback receiving a DeviceId together with a text message about a problem.
 */
package ru.torteza.hdw.handling;

import ru.ralriro.model.hardware.DeviceId;

public interface DeviceProblemListener  {

    void onProblem(DeviceId deviceId, String msg);

}
