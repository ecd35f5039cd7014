/*
 * Collects, per box id, the physical dimensions of the single denomination in each box that
 * BoxProcessor passes on. getDimensions returns the map itself, so results build up across visits.
 */
package ru.torteza.hdw.dev.cashdisp.dispense;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

import ru.ralriro.currency.CurrencyRegistry;
import ru.ralriro.currency.Denomination;
import ru.ralriro.currency.Dimensions2;
import ru.torteza.storage.cash.Box;

class BoxCountCollector extends BoxProcessor {

    private final Map<Integer, Dimensions2> dimensions = new HashMap<>();

    public BoxCountCollector(PayoutWorker worker, Logger logger) {
        super(worker, logger);
    }

    @Override
    protected void handleDenomination(Box box, Denomination denom, int count) {
        Dimensions2 dim = CurrencyRegistry.getDimension(denom);
        // A second visit to the same box id overwrites the earlier entry.
        dimensions.put(box.getBoxId(), dim);
    }

    public Map<Integer, Dimensions2> getDimensions() {
        return dimensions;
    }

}
