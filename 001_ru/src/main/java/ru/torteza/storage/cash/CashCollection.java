/*
 * Result of emptying one box: what it held, when it was emptied, and when it was last emptied
 * before that.
 */
package ru.torteza.storage.cash;

import java.util.Date;
import java.util.Map;

import ru.ralriro.currency.Denomination;

public class CashCollection {

    private int boxId;
    private final Map<Denomination, Integer> counts;
    private final Date emptyDate;
    private final Date lastEmpty;

    /**
     * Counts and emptyDate are required. lastEmpty may be null for a box never collected before.
     */
    public CashCollection(int boxId, Map<Denomination, Integer> counts, Date emptyDate, Date lastEmpty) {
        if (counts == null) {
            throw new IllegalArgumentException("Counts must be specify");
        }
        if (emptyDate == null) {
            throw new IllegalArgumentException("Date empty is null");
        }
        this.boxId = boxId;
        this.counts = counts;
        this.emptyDate = emptyDate;
        this.lastEmpty = lastEmpty;
    }

    public int getBoxId() {
        return boxId;
    }

    public Map<Denomination, Integer> getCounts() {
        // StoreCore passes an unmodifiable view here, so callers cannot change the collected
        // counts.
        return counts;
    }

    public Date getEmptyDate() {
        return emptyDate;
    }

    public Date getLastEmpty() {
        return lastEmpty;
    }

    @Override
    public String toString() {
        return "CashCollection{" + "boxId=" + boxId + ", counts=" + counts + ", empty=" + emptyDate + ", lastEmpty=" + lastEmpty + '}';
    }
}
