/*
 * Payout request read by PayoutWorker. getCounts gives the requested number per Denomination,
 * which is fed to DispenseCalculator, and getListener receives the outcome. Within this class,
 * type and currency appear only in toString.
 */
package ru.torteza.hdw.dev.cashdisp.boxed;

import java.util.Map;

import ru.ralriro.currency.Denomination;
import ru.torteza.hdw.dev.cashdisp.PayoutListener;

public class BoxedOperation {
    private int type;
    private Map<Denomination,Integer> counts;
    private String currency;
    private PayoutListener listener;

    public Map<Denomination, Integer> getCounts() {
        return counts;
    }

    public PayoutListener getListener() {
        return listener;
    }

    @Override
    public String toString() {
        return "BoxedOperation{" +
                "type=" + type +
                ", counts=" + counts +
                ", currency=" + currency +
                ", listener=" + listener +
                '}';
    }
}
