/*
 * Holds a set of currency strings, a set of Denomination values and a map from integer keys to
 * BoxInfo, all set once in the constructor and read back through getters and toString.
 */
package ru.torteza.hdw.handling;

import java.util.Map;
import java.util.Set;

import ru.ralriro.currency.Denomination;
import ru.torteza.storage.cash.BoxInfo;

public class CashInfo {

    private final Set<String> currencies;
    private final Set<Denomination> denominations;
    private final Map<Integer, BoxInfo> cashBoxInfos;

    /**
     * Keeps the caller's collections by reference, so later changes the caller makes to them show
     * through the getters.
     */
    public CashInfo(Set<String> currencies, Set<Denomination> denominations, Map<Integer, BoxInfo> cashBoxInfos) {
        this.currencies = currencies;
        this.denominations = denominations;
        this.cashBoxInfos = cashBoxInfos;
    }

    public Set<String> getCurrencies() {
        return currencies;
    }

    public Set<Denomination> getDenominations() {
        return denominations;
    }

    public Map<Integer, BoxInfo> getCashBoxInfos() {
        return cashBoxInfos;
    }

    @Override
    public String toString() {
        return "CashInfo{"+"currencies="+currencies+", denominations="+denominations+", cashBoxInfos="+cashBoxInfos+'}';
    }
}
