/*
 * Collects, for each valid physical box, the note dimensions of its single denomination. The
 * dimensions come from CurrencyRegistry, keyed by box id. prepareDispense reads this map and uses
 * a default for boxes that are missing.
 */
package ru.torteza.hdw.dev.cashdisp.impl.v2;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

import ru.ralriro.currency.CurrencyRegistry;
import ru.ralriro.currency.Denomination;
import ru.ralriro.currency.Dimensions2;
import ru.torteza.storage.cash.Box;

class DimensionVisitor extends ValidBoxVisitor {

    private final Map<Short, Dimensions2> result = new HashMap<>();

    public DimensionVisitor(BoxedNoteDispenserDriver drv, Logger log) {
        super(drv, log);
    }

    @Override
    protected void onValidBox(Box box, Denomination den, int count) {
        result.put((short) box.getBoxId(), CurrencyRegistry.getDimension(den));
    }

    public Map<Short, Dimensions2> getResult() {
        return result;
    }

}
