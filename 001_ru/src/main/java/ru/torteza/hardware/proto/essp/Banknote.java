/*
 * Immutable value of a note or coin with its country code; two values are equal when both the
 * nominal and the country match. toString returns the same text as formatValue.
 */
package ru.torteza.hardware.proto.essp;

import java.util.Objects;

/**
 * A note or coin as the device names it: value in minor units (100 is 1.00) and country code.
 */
public class Banknote {

    private final int nominal;
    private final String country;

    public Banknote(int nominal, String country) {
        this.nominal = nominal;
        this.country = country;
    }

    public int getNominal() {
        return nominal;
    }

    public String getCountry() {
        return country;
    }

    public String formatValue() {
        // Splits minor units into whole units and a two-digit remainder, so 1050 with EUR gives
        // "10.50 EUR".
        return String.format("%d.%02d %s", nominal / 100, nominal % 100, country);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses instanceof rather than an exact class check, so a subclass instance can equal a
        // plain Banknote.
        if (!(o instanceof Banknote)) {
            return false;
        }
        Banknote other = (Banknote) o;
        return nominal == other.nominal && Objects.equals(country, other.country);
    }

    @Override
    public int hashCode() {
        return Objects.hash(nominal, country);
    }

    @Override
    public String toString() {
        return formatValue();
    }
}
