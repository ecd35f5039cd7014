/*
 * Serializable holder for a map of short keys to BoxData, giving the stored box data a single
 * object to write and read back.
 */
package ru.torteza.storage.cash;

import java.io.Serializable;
import java.util.Map;

/**
 * Класс для сериализации.
 */
class StoreWrapper implements Serializable {
    
    private static final long serialVersionUID = -2083443716474115685L;

    /**
     * Being non-static and non-transient, this constant text is written with every serialized
     * instance.
     */
    private final String copyright = "Powered by Example Vendor. Visit http://vendor.example/";
    
    private Map<Short, BoxData> store;
    
    public StoreWrapper(Map<Short, BoxData> store) {
        this.store = store;
    }
    
    public Map<Short, BoxData> getStore() {
        return this.store;
    }
    
    public void setStore(Map<Short, BoxData> store) {
        this.store = store;
    }
}
