/*
 * Reads a value from a serializator at most once and caches it; each write updates the cache and
 * passes the new value through to the serializator.
 */
package ru.torteza.storage.io;

import java.io.Serializable;

public class ObjectIO<T extends Serializable> {
    
    private Serializator serilizator;
    
    private T data;
    private boolean readed;
    
    public ObjectIO(Serializator serilizator) {
        if (serilizator == null) {
            throw new NullPointerException("Serilizator must be set");
        }
        
        this.serilizator = serilizator;
    }
    
    public synchronized T read() {
        // After the first attempt even a null result is cached, so later calls return it without
        // touching storage until a write.
        if (!readed && data == null) {
            readed = true;
            try {
                data = (T)serilizator.readObject();
            } catch (ClassCastException ex) {
                data = null;
            }
            return data;
        } else {
            return data;
        }
    }

    public synchronized T read(boolean reset) {
        T res = read();
        if (reset) {
            // A reset writes null, which replaces both the stored object and the cache, so the
            // value is handed out only once. For example, read(true) returns the saved value and
            // the next read() returns null.
            write(null);
        }
        return res;
    }

    public synchronized T read(T def) {
        T res = read();
        return res != null ? res : def;
    }

    public synchronized T read(T def, boolean reset) {
        T res = read();
        if (reset) {
            write(null);
        }
        return res != null ? res : def;
    }

    public synchronized void write(T t) {
        data = t;
        serilizator.writeObject(t);
    }    
}
