/*
 * Orders denominations by letter currency code, then by type so that notes (0) come before coins
 * (1), then by nominal value. Unlike Denomination.compareTo, it ranks different currencies instead
 * of rejecting them.
 */
package ru.ralriro.currency;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Sort denominations by currency, type and value.
 */
@Deprecated()
public class DenominationComparator implements Serializable, Comparator<Denomination> {

    private static final long serialVersionUID = -6274537692211398651L;

    @Override
    public int compare(Denomination d1, Denomination d2) {
        if (d1 != null && d2 != null) {
            int result = d1.getNominal().getCurrency().compareTo(d2.getNominal().getCurrency());
            if (result != 0) return result;
            if (d1.getType() != d2.getType()) {
                return d1.getType() - d2.getType();
            }
            return Long.compare(d1.getNominal().getValue(), d2.getNominal().getValue());
        }
        return -1;
    }
}
