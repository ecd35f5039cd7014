/*
 * Single-method callback that receives a DeviceState through onState.
 */
package ru.torteza.hdw.handling;

public interface DeviceStateListener {

    void onState(DeviceState deviceState);

}
