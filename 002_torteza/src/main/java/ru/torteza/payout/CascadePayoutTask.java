/*
 * Pairs a cash dispenser with the denomination set it is to pay out; CascadeOperation queues these
 * and runs them in order.
 */
package ru.torteza.payout;

import ru.torteza.hardware.currency.set.DenominationSet;
import ru.torteza.hdw.dev.cashdisp.CashDispenser;

class CascadePayoutTask {

    private final CashDispenser dispenser;
    private final DenominationSet payout;

    public CascadePayoutTask(CashDispenser dispenser, DenominationSet set) {
        this.dispenser = dispenser;
        this.payout = set;
    }

    public CashDispenser getDispenser() {
        return dispenser;
    }

    public DenominationSet getPayout() {
        return payout;
    }
}
