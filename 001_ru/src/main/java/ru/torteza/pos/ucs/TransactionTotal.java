/*
 * Immutable day total of one transaction type, with equality over type, count and sum.
 */
package ru.torteza.pos.ucs;

import java.util.Objects;

/**
 * Day totals of one transaction type: the count of transactions and their sum.
 */
class TransactionTotal {
    private final UCS.TransactionType type;
    private final int count;
    private final long sum;

    TransactionTotal(UCS.TransactionType type, int count, long sum) {
        this.type = type;
        this.count = count;
        this.sum = sum;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(o != null && this.getClass() == o.getClass()) {
            TransactionTotal that = (TransactionTotal)o;
            // type is compared by reference with ==, and the count and sum by value.
            return this.count == that.count && this.sum == that.sum && this.type == that.type;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal totals hash alike.
        return Objects.hash(this.type, this.count, this.sum);
    }

    @Override
    public String toString() {
        return "TransactionTotal{type=" + this.type + ", count=" + this.count + ", sum=" + this.sum + '}';
    }
}
