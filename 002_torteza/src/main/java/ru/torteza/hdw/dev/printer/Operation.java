/*
 * Holds one print operation: a list of FiscalItem lines, a commission item, a message text and
 * separate cash and cashless int sums. The fields are final and can only be read back through
 * getters.
 */
package ru.torteza.hdw.dev.printer;

import java.util.List;

public class Operation {

    private final List<FiscalItem> items;
    private final FiscalItem commission;
    private final int cashSum;
    private final int cashlessSum;
    private final String message;

    /**
     * The message comes before the two sums in the argument order. The items list is stored as
     * passed, so later changes by the caller show through getItems. No argument is checked, so
     * nulls are kept as they are.
     */
    public Operation(List<FiscalItem> items, FiscalItem commission, String message, int cashSum, int cashlessSum) {
        this.items = items;
        this.commission = commission;
        this.message = message;

        this.cashSum = cashSum;
        this.cashlessSum = cashlessSum;
    }

    public List<FiscalItem> getItems() {
        return items;
    }

    public FiscalItem getCommission() {
        return commission;
    }

    public String getMessage() {
        return message;
    }

    public int getCashSum() {
        return cashSum;
    }

    public int getCashlessSum() {
        return cashlessSum;
    }

    @Override
    public String toString() {
        return "Operation{" +
                "items=" + items +
                ", commission=" + commission +
                ", cashSum=" + cashSum +
                ", cashlessSum=" + cashlessSum +
                ", message='" + message + '\'' +
                '}';
    }
}
