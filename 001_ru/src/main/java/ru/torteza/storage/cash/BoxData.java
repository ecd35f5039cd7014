/*
 * Serializable record of one box: the count per denomination, plus the dates of the last emptying
 * and refill.
 */
package ru.torteza.storage.cash;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import ru.ralriro.currency.Denomination;

class BoxData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * This is the live map that StoreCore changes in place. The three-argument constructor keeps
     * the given map rather than copying it.
     */
    private final Map<Denomination, Integer> counts;
    private final Date lastEmpty;
    private final Date lastRefill;

    /**
     * Starts empty with no dates. StoreCore returns such a record for unknown boxes and drops one
     * like it on load.
     */
    public BoxData() {
        this.counts = new HashMap<>();
        this.lastEmpty = null;
        this.lastRefill = null;
    }

    public BoxData(Map<Denomination, Integer> counts, Date lastEmpty, Date lastRefill) {
        if (counts == null) {
            throw new NullPointerException("Counts is null");
        }
        this.counts = counts;
        this.lastEmpty = lastEmpty;
        this.lastRefill = lastRefill;
    }

    /**
     * Each record is copied with its own counts map, so the copy can put a store back after a
     * failed change.
     */
    static Map<Integer, BoxData> copyOf(Map<Integer, BoxData> store) {
        Map<Integer, BoxData> copy = new HashMap<>();
        for (Map.Entry<Integer, BoxData> e : store.entrySet()) {
            BoxData d = e.getValue();
            copy.put(e.getKey(), new BoxData(new HashMap<>(d.getCounts()), d.getLastEmpty(), d.getLastRefill()));
        }
        return copy;
    }

    public Map<Denomination, Integer> getCounts() {
        return counts;
    }

    public Date getLastEmpty() {
        return lastEmpty;
    }

    public Date getLastRefill() {
        return lastRefill;
    }

    @Override
    public String toString() {
        return "BoxData{" + "counts=" + counts + ", lastEmpty=" + lastEmpty + ", lastRefill=" + lastRefill + '}';
    }
}
