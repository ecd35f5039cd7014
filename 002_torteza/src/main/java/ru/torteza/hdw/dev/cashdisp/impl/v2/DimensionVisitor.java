package ru.torteza.hdw.dev.cashdisp.impl.v2;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import ru.torteza.hardware.currency.Cash;
import ru.torteza.hardware.currency.Denomination;
import ru.torteza.hardware.currency.Dimensions;
import ru.torteza.storage.cash.Box;

/**
 * Maps physical box id to note dimensions, only for boxes that pass the ValidBoxVisitor checks.
 */
class DimensionVisitor extends ValidBoxVisitor {

    private final Map<Short, Dimensions> result = new HashMap<>();

    public DimensionVisitor(BoxedCashDispenserDriver drv, Logger log) {
        super(drv, log);
    }

    @Override
    protected void onValidBox(Box box, Denomination den, int count) {
        // The count is ignored; dimensions depend only on the denomination.
        result.put(box.getId(), Cash.getDimensions(den));
    }

    public Map<Short, Dimensions> getResult() {
        return result;
    }

}
