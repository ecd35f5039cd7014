/*
 * Holds a payout worker, a short box index and a number, which the constructor only stores.
 */
package ru.torteza.hdw.dev.cashdisp.dispense;

import ru.torteza.storage.cash.BoxOptions;

public class BoxReference implements BoxOptions {

    private PayoutWorker worker;
    private short boxIndex;
    private int number;

    public BoxReference(PayoutWorker worker, short index, int number) {
        this.worker = worker;
        this.boxIndex = index;
        this.number = number;
    }

}
