/*
 * Persistent set that is loaded on first use and written back in full whenever add or remove is
 * called with a change.
 */
package ru.torteza.storage.io;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class SetDataStore<T> {
    
    private final ObjectIO<HashSet<T>> objectIO;
    private HashSet<T> data;
    
    public SetDataStore(Serializator serializator) {
        if (serializator == null) {
            throw new NullPointerException("Serializator must be not null");
        }
        
        objectIO = new ObjectIO<HashSet<T>>(serializator);
    }
    
    public synchronized Set<T> get() {
        load();
        // Returns an unmodifiable copy, so callers can neither alter the cached set nor see later
        // changes.
        return Collections.unmodifiableSet(new HashSet<T>(data));
    }
    
    public synchronized void add(T[] newData) {
        if (newData == null || newData.length == 0) {
            throw new IllegalArgumentException("Data must be specify and has elements");
        }
        
        load();
        // The set is written even when every element was already present; duplicates in the array
        // collapse into one element.
        data.addAll(Arrays.asList(newData));
        objectIO.write(data);
    }

    public synchronized void remove(T element) {
        if (element == null) {
            throw new IllegalArgumentException("Element must be not null");
        }
        
        load();
        // Writes only if the element was actually present.
        if (data.remove(element)) {
            objectIO.write(data);
        }
    }
    
    private void load() {
        if (data == null) {
            data = objectIO.read(new HashSet<T>());
        }
    }
}
