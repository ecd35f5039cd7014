/*
 * Holds one byte of the characteristics answer; since a Java byte is signed, 0xFF is stored as -1.
 */
package ru.obvarel.hardware.scales.shtrih.api;

public class ScalesCharacteristics {
    private final int degree;

    public ScalesCharacteristics(int degree) {
        this.degree = degree;
    }

    @Override
    public String toString() {
        return "ScalesCharacteristics{" +
                "degree=" + degree +
                '}';
    }
}
