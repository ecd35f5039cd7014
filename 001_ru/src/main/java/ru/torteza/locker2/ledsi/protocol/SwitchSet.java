/*
 * A non-empty set of line numbers to switch on, rejected when null or empty; setSwitches sends
 * 0xFF for the contained lines and 0 for the others.
 */
package ru.torteza.locker2.ledsi.protocol;

import java.util.Set;

public class SwitchSet {
    private final Set<Integer> numbers;

    public SwitchSet(Set<Integer> numbers) {
        if (numbers == null || numbers.isEmpty()) {
            throw new IllegalArgumentException("Numbers is null or empty");
        }
        this.numbers = numbers;
    }

    public boolean containsNumber(int n) {
        return numbers.contains(n);
    }

}
