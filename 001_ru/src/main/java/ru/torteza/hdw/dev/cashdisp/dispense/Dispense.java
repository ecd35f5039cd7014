/*
 * Immutable pair of a note count and its denomination, describing one line of a payout. Values are
 * stored as given, without checks, and toString shows both fields.
 */
package ru.torteza.hdw.dev.cashdisp.dispense;

import ru.ralriro.currency.Denomination;

class Dispense {

    private final int count;
    private final Denomination denomination;

    public Dispense(int count, Denomination denomination) {
        this.count = count;
        this.denomination = denomination;
    }

    public int getCount() {
        return count;
    }

    public Denomination getDenomination() {
        return denomination;
    }

    @Override
    public String toString() {
        return "Dispense{" + "count=" + count + ", denomination=" + denomination + '}';
    }

}
