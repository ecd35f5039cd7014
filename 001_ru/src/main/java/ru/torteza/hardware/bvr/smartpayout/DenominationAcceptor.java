/*
 * Rejects VND notes valued other than 50000000 and RUB notes valued 100000 or more; any other note
 * goes to the inherited count limit check sized by the constructor argument.
 */
package ru.torteza.hardware.bvr.smartpayout;

import ru.ralriro.currency.Denomination;
import ru.torteza.hdw.dev.cpd.CountLimitFilter;
import ru.torteza.storage.cash.Box;

/**
 * ФИльтр купюр по номиналу
 * 
 */
public class DenominationAcceptor extends CountLimitFilter {

    public DenominationAcceptor(int size) {
        super(size);
    }

    @Override
    public boolean accepts(Denomination denomination, Box currentState) {
        if ("VND".equals(denomination.getNominal().getCurrency()) && denomination.getNominal().getValue() != 50000000) {
            return false;
        }
        if (denomination.isCurrencyMatch("RUB") && denomination.getNominal().getValue() >= 100000) {
            return false;
        }
        // For example, a RUB note of value 50000 reaches this check.
        return super.accepts(denomination, currentState);
    }
}
