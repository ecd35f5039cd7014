/*
 * Builds a CashDescriptor step by step: each added denomination also registers its nominal's
 * currency. Readers get unmodifiable views that still reflect later additions.
 */
package ru.torteza.hdw.dev.cpd;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import ru.ralriro.currency.Denomination;
import ru.ralriro.currency.DenominationComparator;

/** Реализация для {@link CashDescriptor} со стандартными методами заполнения.
 * <p>
*/
public class SimpleCashInfo implements CashDescriptor {

    private Set<String> currencies = new HashSet<>();

    /**
     * Ordered by DenominationComparator, so denominations that compare as equal are kept once.
     */
    private SortedSet<Denomination> denominations = new TreeSet<>(new DenominationComparator());

    public SimpleCashInfo() {
    }

    @Override
    public Set<String> getCurrencies() {
        return Collections.unmodifiableSet(currencies);
    }

    @Override
    public SortedSet<Denomination> getDenominations() {
        return Collections.unmodifiableSortedSet(denominations);
    }

    public void add(Denomination denomination) {
        // Null denominations are skipped silently, but a null collection passed to addAll throws
        // NullPointerException in its loop.
        if (denomination != null) {
            denominations.add(denomination);
            // currencies is a HashSet, so several notes of one currency record it once.
            currencies.add(denomination.getNominal().getCurrency());
        }
    }

    public void addAll(Collection<Denomination> denoms) {
        for (Denomination denom : denoms) {
            add(denom);
        }
    }

    @Override
    public String toString() {
        return "SimpleCashInfo{"
                + "currencies=" + currencies
                + ", denominations=" + denominations + '}';
    }

}
