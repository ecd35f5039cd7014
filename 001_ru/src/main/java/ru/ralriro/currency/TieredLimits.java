/*
 * Holds a default sum and a sorted map of low-to-high ranges, normally built through
 * LimitsBuilder. The builder checks each range as it is added and copies its map into a new
 * TreeMap before construction. The constructor checks the map again, so direct callers face the
 * same key and value rules.
 */
package ru.ralriro.currency;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class TieredLimits extends AbstractInputSumCalculator {

    private final long defaultSum;
    private final SortedMap<Long, Long> levels;

    public static class LimitsBuilder {

        private final long defaultSum;
        private final SortedMap<Long, Long> levels = new TreeMap<>();

        public LimitsBuilder(long defaultSum) {
            // Zero or a negative default is rejected; 200000, as in the RUB profile, passes.
            if (defaultSum <= 0) {
                throw new IllegalArgumentException("Wrong default sum");
            }
            this.defaultSum = defaultSum;
        }

        public LimitsBuilder addLevel(long low, long high) {
            // A range with equal ends, such as (500, 500), is allowed. A repeated low end replaces
            // the earlier high end, because put overwrites the existing key.
            if (low > high) {
                throw new IllegalArgumentException("Wrong level: " + low + "->" + high);
            }
            levels.put(low, high);
            return this;
        }

        public Limits build() {
            // Building from a copy means later addLevel calls on this builder do not change an
            // instance that has already been built.
            return new TieredLimits(defaultSum, new TreeMap<>(levels));
        }

    }

    /**
     * @param defaultSum default sum
     * @param levels sorted map of level pairs
     * @throws IllegalArgumentException if map have one or more null pair or key > value pair
     */
    public TieredLimits(long defaultSum, SortedMap<Long, Long> levels) {
        this.defaultSum = defaultSum;
        // A null map is accepted and stored as is, and this constructor does not check defaultSum,
        // unlike LimitsBuilder.
        if (levels != null) {
            for (Map.Entry<Long, Long> entry : levels.entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null) {
                    throw new IllegalArgumentException("Map has null values");
                }
                if (entry.getKey() > entry.getValue()) {
                    throw new IllegalArgumentException("Wrong key->value. "
                            + entry.getKey() + "->" + entry.getValue());
                }
            }
        }
        this.levels = levels;
    }

}
