/*
 * Keeps an in-memory copy of one serialized value. The first get reads it through the
 * Serializator, later gets return the copy, and set replaces the copy and writes it through at
 * once.
 */
package ru.torteza.storage.io;

import java.io.Serializable;

public class CachedValue<T extends Serializable> {

    private Serializator serializator;
    private T value;
    private boolean loaded;

    public CachedValue(Serializator serializator) {
        if (serializator == null) {
            throw new NullPointerException("Serilizator must be set");
        }
        this.serializator = serializator;
    }

    public synchronized T get() {
        // The loaded flag stops a null or unreadable result from being read again on every call.
        if (!loaded && value==null) {
            loaded = true;
            try {
                value = (T) serializator.readObject();
            } catch (ClassCastException ex) {
                value = null;
            }
        }
        return value;
    }

    public synchronized T getOrDefault(T defaultValue) {
        T obj = get();
        return obj != null ? obj : defaultValue;
    }

    public synchronized void set(T obj) {
        value = obj;
        serializator.writeObject(obj);
    }    
}
