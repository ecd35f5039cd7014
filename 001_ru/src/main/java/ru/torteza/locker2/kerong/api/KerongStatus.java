/*
 * Holds the two cell sets decoded from one status reply: the open cells, read through getOpens,
 * and filling, which only toString uses.
 */
package ru.torteza.locker2.kerong.api;

import java.util.SortedSet;

public class KerongStatus {
    private final SortedSet<Integer> opens;
    @SuppressWarnings("FieldCanBeLocal")
    private final SortedSet<Integer> filling;

    public KerongStatus(SortedSet<Integer> opens, SortedSet<Integer> filling) {
        this.opens = opens;
        this.filling = filling;
    }

    /**
     * Returns the stored set itself, so changes a caller makes show up in this status.
     */
    public SortedSet<Integer> getOpens() {
        return opens;
    }

    @Override
    public String toString() {
        return "Status{" +
                "opens=" + opens +
                ", filling=" + filling +
                '}';
    }
}
