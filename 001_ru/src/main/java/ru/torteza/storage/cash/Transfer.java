/*
 * One move of a denomination set from one box id to another, checked on construction.
 */
package ru.torteza.storage.cash;

import ru.torteza.hardware.currency.set.DenominationSet;

public class Transfer {

    private int boxFrom;
    private int boxTo;
    private DenominationSet denominations;

    /**
     * The two boxes must differ and both ids must lie in 0..10. The set is required but its counts
     * are checked only when StoreCore applies the transfer.
     */
    public Transfer(int boxFrom, int boxTo, DenominationSet denominations) {
        if (boxFrom == boxTo) {
            throw new IllegalArgumentException("BoxFrom must be not equals BoxTo");
        }
        if (denominations == null) {
            throw new IllegalArgumentException("Denomination must be specify");
        }
        BoxUtils.checkBoxId(boxFrom);
        BoxUtils.checkBoxId(boxTo);
        this.boxFrom = boxFrom;
        this.boxTo = boxTo;
        this.denominations = denominations;
    }

    public int getBoxFrom() {
        return boxFrom;
    }

    public int getBoxTo() {
        return boxTo;
    }

    public DenominationSet getDenominations() {
        return denominations;
    }

    @Override
    public String toString() {
        return "Transfer{" + "boxFrom=" + boxFrom + ", boxTo=" + boxTo + ", ds=" + denominations + '}';
    }
}
