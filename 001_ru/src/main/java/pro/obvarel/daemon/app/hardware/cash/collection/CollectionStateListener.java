/*
 * Device state listener that starts a collection automatically when a device reports state code 2.
 */
package pro.obvarel.daemon.app.hardware.cash.collection;

import ru.ralriro.model.hardware.BoxId;
import ru.ralriro.model.hardware.DeviceState;
import ru.torteza.hdw.listener.DeviceStateListener;

/**
 * Слушатель состояния устройства приема монет или купюр, запускающий инкассацию
 */
public class CollectionStateListener implements DeviceStateListener {

    private CollectionProcessor processor;

    public CollectionStateListener(CollectionProcessor processor) {
        this.processor = processor;
    }

    @Override
    public void onStateChanged(DeviceState state) {
        if (state.getState() == 2) {
            // Always collects box 0 of device 0 for the reporting device class, with a null user
            // id; other states are ignored.
            processor.process(new BoxId(state.getDeviceClass(), 0, 0), null);
        }
    }
}
