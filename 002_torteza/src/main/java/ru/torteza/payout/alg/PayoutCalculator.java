/*
 * Contract for payout algorithms: given stock per denomination, a restriction, a sum and one of
 * the mode constants, return the notes to pay.
 */
package ru.torteza.payout.alg;

import java.util.Map;

import ru.ralriro.currency.Denomination;
import ru.torteza.hardware.currency.set.DenominationSet;

public interface PayoutCalculator {
    DenominationSet calculate(Map<Denomination, Integer> presence, Restriction restriction, int sum, int mode);

    DenominationSet calculate(Map<Denomination, Integer> presence, Restriction restriction, int sum);

    int MODE_ANY = 0;
    int MODE_LARGE=1;
    int MODE_SMALL=2;


}
