/*
 * Passes each reported DeviceInfo straight to the store's addDeviceInfo, with no filtering,
 * copying or logging.
 */
package pro.obvarel.daemon.web.core.device;

import ru.ralriro.model.hardware.DeviceInfo;

import pro.obvarel.daemon.webserver.PermanentMessageStore;

import ru.torteza.hdw.listener.DeviceInfoListener;

/**
 * Listener for writing DeviceInfo changes into PermanentMessageStore
 */
public class DeviceInfoNotifier implements DeviceInfoListener {

    /**
     * All changes from this listener go into this one store.
     */
    private final PermanentMessageStore target;

    public DeviceInfoNotifier(PermanentMessageStore target) {
        this.target = target;
    }

    @Override
    public void onDeviceInfoChanged(DeviceInfo status) {
        target.addDeviceInfo(status);
    }
}
