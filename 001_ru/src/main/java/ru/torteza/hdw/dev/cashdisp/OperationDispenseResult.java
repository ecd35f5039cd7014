/*
 * Serializable result of one dispense. It holds a map from BoxId to the DenominationSet taken from
 * that box, plus an ambiguity flag that defaults to false. getTotals sums every box into a new
 * set.
 */
package ru.torteza.hdw.dev.cashdisp;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import ru.ralriro.model.hardware.BoxId;
import ru.torteza.hardware.currency.set.DenominationSet;

public class OperationDispenseResult implements Serializable {
    private final Map<BoxId, DenominationSet> dispensed;
    private final boolean ambiguity;

    public OperationDispenseResult(BoxId boxId, DenominationSet dispensed) {
        this(boxId, dispensed, false);
    }

    public OperationDispenseResult(BoxId boxId, DenominationSet dispensed, boolean ambiguity) {
        if (boxId == null) {
            throw new IllegalArgumentException("BoxId is null");
        }
        if (dispensed == null) {
            throw new IllegalArgumentException("DenominationSet is null");
        }
        // The single-box form builds its own HashMap, whereas the map form keeps the caller's map
        // exactly as passed in.
        this.dispensed = new HashMap<>();
        this.dispensed.put(boxId, dispensed);
        this.ambiguity = ambiguity;
    }

    public OperationDispenseResult(Map<BoxId, DenominationSet> dispensed) {
        this(dispensed, false);
    }

    public OperationDispenseResult(Map<BoxId, DenominationSet> dispensed, boolean ambiguity) {
        // A null map throws NullPointerException here, while the single-box form throws
        // IllegalArgumentException for null arguments.
        if (dispensed == null) {
            throw new NullPointerException("Result is null");
        }
        this.dispensed = dispensed;
        this.ambiguity = ambiguity;
    }

    public Map<BoxId, DenominationSet> getDispensed() {
        return dispensed;
    }

    public DenominationSet getTotals() {
        // Starts from an empty DenominationSet and adds each box's set in turn, so an empty map
        // yields an empty total.
        DenominationSet total = new DenominationSet();
        for (DenominationSet set : dispensed.values()) {
            total.add(set);
        }
        return total;
    }

    public boolean isAmbiguity() {
        return ambiguity;
    }

    @Override
    public String toString() {
        return "OperationDispenseResult{" +
                "dispensed=" + dispensed +
                ", ambiguity=" + ambiguity +
                '}';
    }
}
