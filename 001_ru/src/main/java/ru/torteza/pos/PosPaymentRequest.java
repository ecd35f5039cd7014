package ru.torteza.pos;

import ru.ralriro.currency.Sum;

/**
 * Card payment started from a session: a cashless operation built by the payment module.
 */
public class PosPaymentRequest extends CashlessOperation {

    public PosPaymentRequest(long id, Sum sum, PosResultListener resultListener, PosEventListener eventListener) {
        super(id, sum, resultListener, eventListener);
    }
}
