/*
 * Single-method callback that receives a DeviceInfo through onDeviceInfo.
 */
package ru.torteza.hdw.handling;

public interface DeviceInfoListener {

    void onDeviceInfo(DeviceInfo info);

}
