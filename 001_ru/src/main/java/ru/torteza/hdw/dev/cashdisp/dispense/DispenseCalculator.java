/*
 * BoxProcessor that turns requested counts per denomination into a plan of Dispense entries keyed
 * by box id. It takes from boxes in the order handleDenomination is called and caps each box at
 * limit.
 */
package ru.torteza.hdw.dev.cashdisp.dispense;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;

import ru.ralriro.currency.Denomination;
import ru.torteza.storage.cash.Box;

class DispenseCalculator extends BoxProcessor {
    private final Map<Denomination,Integer> remaining;
    private final int limit;
    private final Map<Integer, Dispense> result;

    public DispenseCalculator(
            Map<Denomination, Integer> counts, int limit, PayoutWorker parent, Logger logger
    ) {
        super(parent, logger);
        this.result = new TreeMap<>();
        // Copied, so decrementing here does not change the caller's map.
        this.remaining = new HashMap<>(counts);
        this.limit = limit;
    }

    @Override
    protected void handleDenomination(Box box, Denomination denom, int count) {
        // Each box gives at most min(its count, limit). Example: request 7, limit 5, two boxes
        // with 10 each. The first box gives 5, leaving 2. The second gives 2, and the denomination
        // is removed.
        int curLimit = Math.min(count, limit);
        Integer remainedCount = remaining.get(denom);
        if (remainedCount != null && remainedCount > 0) {
            // Need to process
            if (curLimit >= remainedCount) {
                result.put(box.getBoxId(), new Dispense(remainedCount, denom));
                remaining.remove(denom);
            } else {
                result.put(box.getBoxId(), new Dispense(curLimit, denom));
                remaining.put(denom, remainedCount - curLimit);
            }
        }
    }

    public Map<Integer, Dispense> getResult() {
        return result;
    }
}
