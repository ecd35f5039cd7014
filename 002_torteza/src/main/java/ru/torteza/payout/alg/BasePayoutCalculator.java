/*
 * Applies the input checks shared by every payout calculator and then hands the request to a
 * subclass. The three-argument calculate forwards with MODE_ANY to the final four-argument one.
 * That method throws on a null presence map or a sum of zero or less, returns an empty set for an
 * empty map, and only otherwise calls calculateImpl.
 */
package ru.torteza.payout.alg;

import java.util.Map;

import ru.ralriro.currency.Denomination;
import ru.torteza.hardware.currency.set.DenominationSet;

public abstract class BasePayoutCalculator implements PayoutCalculator {
    @Override
    public DenominationSet calculate(Map<Denomination, Integer> presence, Restriction restriction, int sum) {
        return calculate(presence, restriction, sum, MODE_ANY);
    }

    @Override
    public final DenominationSet calculate(Map<Denomination, Integer> presence, Restriction restriction, int sum, int mode) {
        if (presence == null) {
            throw new NullPointerException("Presence is null");
        }
        if (sum <= 0) {
            throw new IllegalArgumentException("Sum must be positive");
        }
        if (presence.isEmpty()) {
            return new DenominationSet();
        }
        return calculateImpl(presence,restriction,sum,mode);
    }
    protected abstract DenominationSet calculateImpl(Map<Denomination, Integer> presence, Restriction restriction, int sum, int mode);
}
