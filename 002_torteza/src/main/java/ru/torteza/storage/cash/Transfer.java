/*
 * Immutable command to move a set of denominations from one box to another, checked once when it
 * is created.
 */
package ru.torteza.storage.cash;

import ru.torteza.hardware.currency.set.DenominationSet;

/**
 * Команда перемещения среди коробок
 */
public class Transfer {
    
    private short boxFrom;
    private short boxTo;
    private DenominationSet ds;
    
    public Transfer(short boxFrom, short boxTo, DenominationSet ds) {
        // The equality check runs before the range checks, so Transfer(20, 20, ds) reports equal
        // boxes rather than an out-of-range id.
        if (boxFrom == boxTo) 
            throw new IllegalArgumentException("BoxFrom must be not equals BoxTo");
        if ( ds == null)
            throw new IllegalArgumentException("Denomination must be specify");
        
        // Each box id must be in 0..10 inclusive; 11 or -1 throws IllegalArgumentException.
        StoreUtils.checkBoxId(boxFrom); 
        StoreUtils.checkBoxId(boxTo);
        
        this.boxFrom = boxFrom;
        this.boxTo = boxTo;
        this.ds = ds;
    }

    public short getBoxFrom() {
        return boxFrom;
    }

    public short getBoxTo() {
        return boxTo;
    }

    /**
     * Returns the same DenominationSet object that was passed to the constructor.
     */
    public DenominationSet getCounts() {
        return ds;
    }

    @Override
    public String toString() {
        return "Transfer{" +
                "boxFrom=" + boxFrom +
                ", boxTo=" + boxTo +
                ", ds=" + ds +
                '}';
    }
}
