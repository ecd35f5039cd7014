/*
 * Holds a fixed pair of note count and denomination. CountsVisitor records one for each box it
 * draws notes from.
 */
package ru.torteza.hdw.dev.cashdisp.impl.v2;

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
