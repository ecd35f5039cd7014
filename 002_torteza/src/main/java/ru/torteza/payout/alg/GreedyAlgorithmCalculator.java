/*
 * Pays out greedily in the order DenominationComparator sorts the denominations. Each denomination
 * takes as many notes as fit the remaining sum, its stock and what is left of the maximum note
 * count. The loop stops once the sum is covered or the count limit is reached; an amount that
 * cannot be covered stays unpaid, and the result holds only what fit.
 */
package ru.torteza.payout.alg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ru.ralriro.currency.Denomination;
import ru.torteza.hardware.currency.set.DenominationSet;

public class GreedyAlgorithmCalculator extends BasePayoutCalculator{

    public DenominationSet calculateImpl(Map<Denomination, Integer> presence, Restriction restriction, int sum, int mode) {
        // calculateImpl is public and can be reached without the base checks, so it repeats them.
        if (presence == null || (presence.isEmpty()) || sum <= 0) {
            return new DenominationSet();
        }
        int totalCount = 0;
        for (Integer cnt : presence.values()) {
            if (cnt != null) {
                totalCount += cnt;
            }
        }
        if (totalCount == 0) {
            return new DenominationSet();
        }

        List<Denomination> lst = new ArrayList<Denomination>(presence.keySet());
        Collections.sort(lst, new DenominationComparator());

        // Without a restriction the limit is the total stock, so it never binds.
        int maxCount = restriction == null ? totalCount : restriction.getMaxCount();

        int currentCount = 0;
        DenominationSet result = new DenominationSet();
        int pSum = sum;
        for (Denomination den : lst) {
            Integer cnt = presence.get(den);
            if (cnt == null) {
                continue;
            }
            // Example: 350 remaining, nominal 100, stock 2 and 5 notes still allowed give min(3,
            // 2, 5) = 2, leaving 150.
            int rCnt = pSum / (int) den.getNominal().getValue();
            rCnt = Math.min(rCnt, cnt);
            rCnt = Math.min(rCnt, maxCount - currentCount);
            if (rCnt > 0) {
                currentCount += rCnt;
                result.add(den, rCnt);
                pSum -= (int) den.getNominal().getValue() * rCnt;
                if (pSum == 0) {
                    break;
                }
            }
            if (currentCount == maxCount) {
                break;
            }
        }
        return result;
    }
}
