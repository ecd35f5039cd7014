/*
 * Caches one serializable value in memory and persists it through ObjectIO on each set. Reads load
 * from storage only while the cached value is null.
 */
package ru.torteza.storage.io;

import java.io.Serializable;

/**
 * Хранилище одного сериализуемого объекта
 */
public class ObjectDataStore<T extends Serializable> {
    
    private final ObjectIO<T> objectIO;
    private T data;
    
    public ObjectDataStore(Serializator serializator) {
        if (serializator == null) {
            throw new NullPointerException("Serializator must be not null");
        }
        
        objectIO = new ObjectIO<T>(serializator);
    }
    
    public synchronized T get() {
        load();
        return data;
    }

    public synchronized T get(T def) {
        load();
        // def is only returned, not stored, so a later get() still gives null.
        return data != null ? data : def;
    }
    
    public synchronized void set(T d) {
        // Loads before overwriting, so ObjectIO has done its single read before the first write.
        load();
        data = d;
        objectIO.write(data);
    }
    
    private void load() {
        if (data == null) {
            data = objectIO.read();
        }
    }
    
}
