/*
 * Persistent counters keyed by integer id: next increments a counter and saves the whole map,
 * while current reads a counter without changing it.
 */
package ru.torteza.storage.io;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SequenceDataStore {

    private final ObjectIO<HashMap<Integer, Integer>> objectIO;
    private HashMap<Integer, Integer> data;

    public SequenceDataStore(Serializator serializator) {
        if (serializator == null) {
            throw new NullPointerException("Serializator must be not null");
        }

        objectIO = new ObjectIO<HashMap<Integer, Integer>>(serializator);
    }

    public synchronized int current(int sequenceId) {
        load();
        // Ids that were never advanced read as 0.
        return data.getOrDefault(sequenceId, 0);
    }

    public synchronized int next(int sequenceId) {
        load();
        // The first next for an id returns 1, and the whole map is written on every call.
        int res = data.getOrDefault(sequenceId, 0) + 1;
        data.put(sequenceId, res);
        objectIO.write(data);
        
        return res;
    }

    private void load() {
        if (data == null) {
            // When nothing is stored, the map starts empty and is first written by next. Zero
            // entries are dropped because they read the same as absent ids.
            data = objectIO.read(new HashMap<Integer, Integer>());

            //Cleanup zero values
            Iterator<Map.Entry<Integer, Integer>> it = data.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, Integer> e = it.next();
                if (e.getValue() == 0) {
                    it.remove();
                }
            }
        }
    }


}
