package ru.torteza.storage.cash;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import ru.ralriro.currency.Denomination;

/**
 * Per-box record saved by StoreCore. Its counts map is live, and StoreCore changes it in place.
 */
class BoxData implements Serializable {

    /**
     * Changing this makes data saved earlier unreadable.
     */
    private static final long serialVersionUID = 1L;

    private final Map<Denomination, Integer> counts;
    private final Date lastEmpty;
    private final Date lastRefill;

    /**
     * A record with no counts and no dates is what load() drops, and what getBoxData returns for
     * an unknown box.
     */
    public BoxData() {
        this.counts = new HashMap<>();
        this.lastEmpty = null;
        this.lastRefill = null;
    }

    /**
     * Keeps the given map itself, so later changes to that map show through here.
     */
    public BoxData(Map<Denomination, Integer> counts, Date lastEmpty, Date lastRefill) {
        if (counts == null) {
            throw new NullPointerException("Counts is null");
        }
        this.counts = counts;
        this.lastEmpty = lastEmpty;
        this.lastRefill = lastRefill;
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
