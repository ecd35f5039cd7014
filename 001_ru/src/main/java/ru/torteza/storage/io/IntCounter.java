/*
 * Counts occurrences per integer id and persists the whole id-to-count map through a CachedValue
 * after every increment.
 */
package ru.torteza.storage.io;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class IntCounter {

    private final CachedValue<HashMap<Integer, Integer>> storage;
    private HashMap<Integer, Integer> counts;

    public IntCounter(Serializator serializator) {
        if (serializator == null) {
            throw new NullPointerException("Serializator must be not null");
        }
        storage = new CachedValue<>(serializator);
    }

    public synchronized int increment(int id) {
        // The first increment loads the stored map, or starts from an empty one. For id 7 seen
        // twice before, it returns 3 and stores {7=3}; a count at Integer.MAX_VALUE wraps to a
        // negative value.
        load();
        int count = getCount(id) + 1;
        counts.put(id, count);
        storage.set(counts);
        return count;
    }

    private int getCount(int id) {
        Integer count = counts.get(id);
        return count != null ? count : 0;
    }

    private void load() {
        if (counts != null) {
            return;
        }
        counts = storage.getOrDefault(new HashMap<Integer, Integer>());
        // Entries with a count of zero are dropped after loading, so getCount treats them like
        // missing ids.
        Iterator<Map.Entry<Integer, Integer>> iterator = counts.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, Integer> entry = iterator.next();
            if (entry.getValue() == 0) {
                iterator.remove();
            }
        }
    }
}
