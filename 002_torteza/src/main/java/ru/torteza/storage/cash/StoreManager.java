/*
 * Keeps a process-wide registry of cash stores, keyed first by device class and then by device
 * number 0..4, and resolves a box address to a concrete box. Registration and every lookup are
 * synchronized on the class, so stores can be registered and looked up from different threads.
 * Nothing is ever removed from the registry. Device number 0 is the default device, used by the
 * single-argument registration and by the default-store queries.
 */
package ru.torteza.storage.cash;

import java.util.Map;
import java.util.TreeMap;

/**
 * Хранилище управления купюрами/монетами
 */
public final class StoreManager {

    public static final short DEFAULT_NUM = 0;

    private StoreManager() {
    }
    
    /**
     * Both the outer and the inner maps are TreeMaps, so iteration, and therefore
     * getDefaultStores, runs in ascending device-class order.
     */
    private static final Map<Short, Map<Short, Store>> stores = new TreeMap<Short, Map<Short, Store>>();

    public static void registerStore(short deviceClass, Store store) {
        // Registers as device 0, the same slot that getDefaultStore reads.
        registerStore(deviceClass, DEFAULT_NUM, store);
    }

    /**
     * Регистрирует хранилище для устройства с номером 0..4
     */
    public static synchronized void registerStore(short deviceClass, short deviceNo, Store store) {
        if (store == null) {
            throw new NullPointerException("Store is null");
        }

        if ((deviceNo < 0) || (deviceNo > 4)) {
            throw new IllegalArgumentException("Supported only 5 devices of the same type");
        }

        // The inner map is created on the first registration of a class; a second registration for
        // the same class and number replaces the earlier store.
        Map<Short, Store> ns = stores.get(deviceClass);
        if (ns == null) {
            ns = new TreeMap<Short, Store>();
            stores.put(deviceClass, ns);
        }
        ns.put(deviceNo, store);
    }

    public static synchronized Store getDefaultStore(short deviceClass) {
        Map<Short, Store> ns = stores.get(deviceClass);
        return ns != null ? ns.get(DEFAULT_NUM) : null;
    }

    /**
     * Fails with BoxNotFoundException at the first missing level: class, then device number, then
     * box index. For example, a store with 3 boxes and box number 3 passes the first two checks
     * and fails the third.
     */
    public static synchronized Box getBox(BoxId boxId) throws BoxNotFoundException {
        Map<Short, Store> sts = stores.get(boxId.getDeviceClass());
        if (sts == null || sts.isEmpty()) {
            throw new BoxNotFoundException(
                    "Cash store is not found for device class " + boxId.getDeviceClass());
        }
        Store st = sts.get(boxId.getDeviceNumber());
        if (st == null) {
            throw new BoxNotFoundException(
                    "Cash store is not found for device number " + boxId.getDeviceNumber());
        }
        if (st.getBoxes().length <= boxId.getBoxNumber()) {
            throw new BoxNotFoundException(
                    "Cash store is not found for box number " + boxId.getBoxNumber());
        }
        return st.getBoxes()[boxId.getBoxNumber()];
    }

    /**
     * Returns a new map of class to device-0 store, so later registrations do not change it;
     * classes without a device 0 are left out.
     */
    public static synchronized Map<Short, Store> getDefaultStores() {
        Map<Short, Store> result = new TreeMap<Short, Store>();
        for(Map.Entry<Short, Map<Short, Store>> entry: stores.entrySet()) {
            if(entry.getValue() != null && entry.getValue().get(DEFAULT_NUM) != null) {
                result.put(entry.getKey(), entry.getValue().get(DEFAULT_NUM));
            }
        }
        return result;
    }

    public static synchronized boolean isEmpty() {
        return stores.isEmpty();
    }
}
