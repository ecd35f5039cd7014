/*
 * Orders denominations by type ascending, then by nominal value descending within a type, so among
 * notes of one type 500 sorts before 100.
 */
package ru.torteza.payout.alg;

import java.io.Serializable;
import java.util.Comparator;

import ru.ralriro.currency.Denomination;

class DenominationComparator implements Serializable, Comparator<Denomination> {
    private static final long serialVersionUID = -970797738694976644L;

    @Override
    public int compare(Denomination o1, Denomination o2) {
        if (o1.getType() != o2.getType()) {
            return o1.getType() - o2.getType();
        } else {
            return Long.compare(o2.getNominal().getValue(), o1.getNominal().getValue());
        }
    }
}
