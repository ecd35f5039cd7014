/*
 * Wraps a non-empty sorted map from Denomination to an int count in a read-only view and lists its
 * denominations. getDenominations copies each entry into a DenominationCount, sorts that list with
 * EntryComparator and returns only the denominations in a new LinkedList.
 */
package ru.ralriro.currency;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedMap;

/**
 * Класс описывает количество в рецикле того или иного номинала.
 */
public class RecyclingProfile {

    /**
     * Карта <Denomination, Level>. Содержит указания на количество тех или иных купюр.
     */
    private final SortedMap<Denomination, Integer> levels;

    public RecyclingProfile(SortedMap<Denomination, Integer> levels) {
        if (levels == null || levels.isEmpty()) {
            throw new IllegalArgumentException("Levels is null or empty");
        }
        // The unmodifiable view is backed by the caller's map, so later changes to that map still
        // show through here.
        this.levels = Collections.unmodifiableSortedMap(levels);
    }

    /**
     * Возвращает список номиналов
     *
     * @return list of denominations
     */
    public List<Denomination> getDenominations() {
        List<DenominationCount> levelList = new LinkedList<>();
        levels.entrySet().forEach((entry) -> {
            levelList.add(new DenominationCount(entry.getKey(), entry.getValue()));
        });
        // Collections.sort is stable, so entries that compare as equal keep the map's ascending
        // key order in the result.
        Collections.sort(levelList, new EntryComparator());
        final List<Denomination> result = new LinkedList<>();
        levelList.forEach(item -> result.add(item.getDenomination()));
        return result;
    }

    @Override
    public String toString() {
        return "RecyclingProfile{" + "levels=" + levels + '}';
    }

    /**
     * This is a raw Comparator: compare casts both arguments to DenominationCount, so it works
     * only on lists of that type.
     */
    private final class EntryComparator implements Comparator {

        public int compareEntries(
                DenominationCount left, DenominationCount right) {
            return 0;
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareEntries((DenominationCount) o1, (DenominationCount) o2);
        }

    }

    /**
     * Holds one map entry while the list is sorted; only the denomination is read back.
     */
    private final class DenominationCount {

        private Denomination denomination;
        private int count;

        public DenominationCount(Denomination denomination, int count) {
            this.denomination = denomination;
            this.count = count;
        }

        public Denomination getDenomination() {
            return denomination;
        }

    }

}
