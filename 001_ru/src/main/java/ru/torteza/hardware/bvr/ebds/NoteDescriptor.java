/*
 * Immutable value for one note-table entry. Two entries are equal only when index, currency, value
 * and exponent all match.
 */
package ru.torteza.hardware.bvr.ebds;

/**
 * One entry of the device's note table: its index, currency code and value as value * 10^exponent.
 */
public class NoteDescriptor {

    private final int index;
    /**
     * Must be non-null, because equals and hashCode call its methods directly.
     */
    private final String currency;
    private final int value;
    private final int exponent;

    public NoteDescriptor(int index, String currency, int value, int exponent) {
        this.index = index;
        this.currency = currency;
        this.value = value;
        this.exponent = exponent;
    }

    public String getCurrency() {
        return currency;
    }

    public int getValue() {
        return value;
    }

    public int getExponent() {
        return exponent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NoteDescriptor other = (NoteDescriptor) o;
        // Value 5 with exponent 2 stands for 500; value 50 with exponent 1 is the same amount but
        // is not an equal descriptor.
        return index == other.index && value == other.value && exponent == other.exponent
                && currency.equals(other.currency);
    }

    @Override
    public int hashCode() {
        // A 31-based polynomial over the four fields, in the same order that equals compares them.
        return ((index * 31 + currency.hashCode()) * 31 + value) * 31 + exponent;
    }

    @Override
    public String toString() {
        // Value 5 with exponent 2 prints as 5e2.
        return "NoteDescriptor{" + "index=" + index + ", currency=" + currency + ", value=" + value + "e" + exponent + '}';
    }
}
