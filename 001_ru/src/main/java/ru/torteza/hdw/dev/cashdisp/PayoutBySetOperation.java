/*
 * Plain holder of a DenominationSet of counts, a PayoutListener and a token. It has getters for
 * counts and listener and prints all three in toString.
 */
package ru.torteza.hdw.dev.cashdisp;

import ru.torteza.hardware.currency.set.DenominationSet;

public class PayoutBySetOperation {
    private DenominationSet counts;
    private PayoutListener listener;
    private String token;

    public DenominationSet getCounts() {
        return counts;
    }

    public PayoutListener getListener() {
        return listener;
    }

    @Override
    public String toString() {
        return "PayoutBySetOperation{" +
                "counts=" + counts +
                ", listener=" + listener +
                ", token='" + token + '\'' +
                '}';
    }
}
