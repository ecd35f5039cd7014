package ru.torteza.hardware.proto.essp;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts per note, as the levels of a recycler.
 */
public class Tally<T> {

    private final Map<T, Integer> counts;

    public Tally(Map<T, Integer> counts) {
        this.counts = new HashMap<>(counts);
    }

    /**
     * Count here less the count in other, per note; notes whose counts are equal are left out.
     */
    public Map<T, Integer> subtract(Tally<T> other) {
        Map<T, Integer> result = new HashMap<>();
        for (Map.Entry<T, Integer> entry : counts.entrySet()) {
            result.put(entry.getKey(), entry.getValue() - other.counts.getOrDefault(entry.getKey(), 0));
        }
        for (Map.Entry<T, Integer> entry : other.counts.entrySet()) {
            result.putIfAbsent(entry.getKey(), -entry.getValue());
        }
        result.values().removeIf(count -> count == 0);
        return result;
    }
}
