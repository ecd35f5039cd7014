/*
 * Carries one cashless payment request handed to a POS device: a positive id, a non-empty sum, the
 * listener that must receive the result, and an optional event listener for live status. All
 * checks run in the constructor, so a built instance always holds values that passed them.
 */
package ru.torteza.pos;

import ru.ralriro.currency.Sum;

public class CashlessOperation {
    private final long id;
    private final Sum sum;
    private final PosResultListener resultListener;
    private final PosEventListener eventListener;

    public CashlessOperation(long id, Sum sum, PosResultListener resultListener, PosEventListener eventListener) {
        if (id <= 0) {
            throw new IllegalArgumentException("Id must be positive");
        }
        if (sum == null) {
            throw new IllegalArgumentException("Sum is null");
        }
        if (sum.isEmpty()) {
            throw new IllegalArgumentException("Sum is empty");
        }
        if (resultListener == null) {
            throw new IllegalArgumentException("Result listener is null");
        }

        this.id = id;
        this.sum = sum;
        this.resultListener = resultListener;
        // Unlike the other fields, the event listener is stored even when null.
        this.eventListener = eventListener;
    }

    public Sum getSum() {
        return sum;
    }

    public PosResultListener getResultListener() {
        return resultListener;
    }

    public PosEventListener getEventListener() {
        return eventListener;
    }

    public long getId() {
        return id;
    }

    @Override
    public String toString() {
        // The id is left out of the text form.
        return "CashlessOperation{" +
                "sum=" + sum +
                ", resultListener=" + resultListener +
                ", eventListener=" + eventListener + '}';
    }
}
