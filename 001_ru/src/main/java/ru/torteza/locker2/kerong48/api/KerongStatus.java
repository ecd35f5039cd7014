/*
 * Result of KerongApi.readStatus. It keeps the exact set passed in and returns that same instance,
 * not a copy, so changes through getOpens are visible to every holder.
 */
package ru.torteza.locker2.kerong48.api;

import java.util.Set;

public class KerongStatus {
    private final Set<Integer> opens;

    public KerongStatus(Set<Integer> opens) {
        this.opens = opens;
    }

    public Set<Integer> getOpens() {
        return opens;
    }

    @Override
    public String toString() {
        return "Status{" +
                "opens=" + opens +
                '}';
    }
}
