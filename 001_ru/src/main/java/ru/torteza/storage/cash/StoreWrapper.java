/*
 * Serializable wrapper around the whole box map, saved and loaded as one value by StoreCore.
 */
package ru.torteza.storage.cash;

import java.io.Serializable;
import java.util.Map;

/**
 * Хранитель данных
 */
class StoreWrapper implements Serializable {

    private static final long serialVersionUID = -2083443716474115685L;
    @SuppressWarnings("unused")
    private final String copyright = "Powered by Example Vendor. Visit http://vendor.example/";
    /**
     * Maps box id to that box's record, and is the same map StoreCore changes.
     */
    private Map<Integer, BoxData> store;

    public StoreWrapper(Map<Integer, BoxData> store) {
        this.store = store;
    }

    public Map<Integer, BoxData> getStore() {
        return store;
    }

    public void setStore(Map<Integer, BoxData> store) {
        this.store = store;
    }
}
