/*
 * Passes firmware update outcomes to a device's problem listeners through notifyProblem, so both
 * failure and success reach them as problem messages.
 */
package ru.torteza.hdw.base;

public class SimpleUpdateListener implements UpdateListener {

    private BaseDevice baseDevice;

    public SimpleUpdateListener(BaseDevice baseDevice) {
        if (baseDevice == null) {
            throw new NullPointerException("BaseDevice is null");
        }
        this.baseDevice = baseDevice;
    }

    @Override
    public void onFailure(String msg) {
        baseDevice.notifyProblem("Firmware update failed: " + msg);
    }

    @Override
    public void onSuccess(long duration) {
        // Integer division by 1000, so a duration of 2500 prints as "2s".
        baseDevice.notifyProblem("Firmware update success: duration=" + (duration / 1000) + "s");
    }

}
