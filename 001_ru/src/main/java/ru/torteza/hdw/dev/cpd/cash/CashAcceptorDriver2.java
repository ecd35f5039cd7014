/*
 * Builds the cash storage for a cash acceptor driver as a BoxGroup. The main box comes from
 * createBox, and the remaining boxes come from the subclass's createSubCaches. Every box is built
 * against one StoreCore, which is created from the Serializator and the device id string.
 * Subclasses supply only the sub caches. The order of the boxes and the shared store are fixed by
 * this final method.
 */
package ru.torteza.hdw.dev.cpd.cash;

import org.slf4j.Logger;

import ru.ralriro.model.hardware.DeviceId;
import ru.torteza.hdw.dev.cpd.CashStorageProvider;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.storage.cash.Box;
import ru.torteza.storage.cash.BoxGroup;
import ru.torteza.storage.cash.StoreCore;
import ru.torteza.storage.io.Serializator;

public abstract class CashAcceptorDriver2 extends CashAcceptorDriverBase implements CashStorageProvider {

    public CashAcceptorDriver2(DeviceId id, SerialPort port, Serializator storage, Logger logger) {
        super(id, port, storage, logger);
    }

    @Override
    protected final BoxGroup createStorage(Serializator storage) {
        // The same id string names both the StoreCore and the BoxGroup, so the two stay keyed
        // alike.
        final String deviceId = getDeviceId().toString();
        final StoreCore store = new StoreCore(storage, deviceId);
        // An empty array gives a group holding only the main box. With 3 sub caches the array has
        // 4 slots and the sub caches land at indices 1 to 3.
        Box[] subCaches = createSubCaches(store);
        // The main box goes first, followed by the sub caches
        Box[] boxes = new Box[subCaches.length + 1];
        boxes[0] = createBox(store);
        for (int i = 0; i < subCaches.length; i++) {
            boxes[i + 1] = subCaches[i];
        }
        return new BoxGroup(deviceId, boxes, store);
    }

    /**
     * The subclass must return a non-null array, because its length is read directly.
     */
    protected abstract Box[] createSubCaches(StoreCore store);

    @Override
    public int getBoxCount() {
        // This is a fixed count. It does not look at how many boxes createStorage built.
        return 20;
    }
}
