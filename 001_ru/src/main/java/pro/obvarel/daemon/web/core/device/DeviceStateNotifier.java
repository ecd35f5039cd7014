/*
 * Passes each reported DeviceState straight to the store's addDeviceState, with no filtering,
 * copying or logging.
 */
package pro.obvarel.daemon.web.core.device;

import ru.ralriro.model.hardware.DeviceState;

import pro.obvarel.daemon.webserver.PermanentMessageStore;

import ru.torteza.hdw.listener.DeviceStateListener;

/**
 * Listener for writing DeviceState changes into PermanentMessageStore
 */
public class DeviceStateNotifier implements DeviceStateListener {

    /**
     * All state changes from this listener go into this one store.
     */
    private final PermanentMessageStore target;

    public DeviceStateNotifier(PermanentMessageStore target) {
        this.target = target;
    }

    @Override
    public void onStateChanged(DeviceState status) {
        target.addDeviceState(status);
    }

}
