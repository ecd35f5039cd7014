/*
 * Turns firmware update outcomes into problem notifications on one BaseDevice, so that device's
 * problem listeners receive them.
 */
package ru.torteza.hdw.base;

/**
 * Передаёт результаты обновления прошивки устройству в виде сообщений о проблемах.
 */
public class UpdateListenerAdapter implements UpdateListener {

    private BaseDevice device;

    public UpdateListenerAdapter(BaseDevice device) {
        if (device == null) {
            throw new NullPointerException("BaseDevice is null");
        }
        this.device = device;
    }

    @Override
    public void onFailure(String info) {
        // Uses notifyProblem, not notifyProblemOnce, so each repeated outcome reaches listeners.
        device.notifyProblem("Firmware update failed: " + info);
    }

    @Override
    public void onSuccess(long duration) {
        // Integer division by 1000 truncates: duration 2999 is reported as 2s.
        device.notifyProblem("Firmware update success: duration=" + duration / 1000 + "s");
    }
}
