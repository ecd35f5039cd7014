/*
 * Holds payout limits: a maximum total note count, rejected at construction when it is below 1,
 * and a per-denomination count map stored as passed. The one-argument constructor leaves that map
 * null.
 */
package ru.torteza.payout.alg;

import java.util.Map;

import ru.ralriro.currency.Denomination;

public class Restriction {
    private final int maxCount;
    private final Map<Denomination, Integer> maxCounts;

    public Restriction(int maxCount) {
        this(maxCount, null);
    }

    public Restriction(int maxCount, Map<Denomination, Integer> maxCounts) {
        if (maxCount < 1) {
            throw new IllegalArgumentException("Restriction is wrong");
        }
        this.maxCount = maxCount;
        this.maxCounts = maxCounts;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public Map<Denomination, Integer> getMaxCounts() {
        return maxCounts;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        return "Restriction{" +
                "maxCount=" + maxCount +
                ", maxCounts=" + maxCounts +
                '}';
    }
}
