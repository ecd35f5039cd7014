/*
 * Wraps the per-type transaction totals that UcsParser.parseFinalizeDay decodes from an end-of-day
 * reply; equality, hashing and the text form all delegate to the list.
 */
package ru.torteza.pos.ucs;

import java.util.List;
import java.util.Objects;

class FinalizeDayResp {
    private final List<TransactionTotal> transactions;

    /**
     * A null list is rejected but an empty one is accepted. The list reference is stored as given,
     * so later changes made by its owner show up in equals and toString.
     */
    FinalizeDayResp(List<TransactionTotal> transactions) {
        if(transactions == null) {
            throw new IllegalArgumentException("Transactions list is null");
        } else {
            this.transactions = transactions;
        }
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(o != null && this.getClass() == o.getClass()) {
            FinalizeDayResp that = (FinalizeDayResp)o;
            return Objects.equals(this.transactions, that.transactions);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(new Object[]{this.transactions});
    }

    @Override
    public String toString() {
        return "FinalizeDayResp{transactions=" + this.transactions + '}';
    }
}
