/*
 * Contract of a device driver: its identity, its last state and info, listener registration for
 * state, info and problem events, and optional firmware update and sensor access.
 */
package ru.torteza.hdw.base;

import java.util.List;

import ru.ralriro.model.hardware.DeviceId;
import ru.torteza.hdw.dev.sensors.Sensor;
import ru.torteza.hdw.handling.DeviceInfo;
import ru.torteza.hdw.handling.DeviceInfoListener;
import ru.torteza.hdw.handling.DeviceProblemListener;
import ru.torteza.hdw.handling.DeviceState;
import ru.torteza.hdw.handling.DeviceStateListener;

public interface Device {

    DeviceState getLastState();

    boolean isOperable();

    void addStateListener(DeviceStateListener deviceStateListener);

    void removeStateListener(DeviceStateListener deviceStateListener);

    DeviceInfo getLastInfo();

    void addDeviceInfoListener(DeviceInfoListener deviceInfoListener);

    void removeDeviceInfoListener(DeviceInfoListener deviceInfoListener);

    void addDeviceProblemListener(DeviceProblemListener problemListener);

    void removeDeviceProblemListener(DeviceProblemListener problemListener);

    /**
     * BaseDevice returns null here, and from getSensors, unless a subclass overrides them.
     */
    UpdateApi getUpdateApi();

    List<Sensor> getSensors();

    DeviceId getDeviceId();

}
