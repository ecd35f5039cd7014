/*
 * Carries one cash-in operation into a driver's queue. The constructor stores only the operation,
 * and the dispenser and empty listener fields are read through getters.
 */
package ru.torteza.hdw.dev.cpd;

import ru.torteza.hdw.dev.cashacc.CashInOperation;
import ru.torteza.hdw.dev.cashdisp.EmptyListener;
import ru.torteza.hdw.dev.cashdisp.PayoutBySetOperation;

public class CashInContext {

    private CashInOperation operation;
    private PayoutBySetOperation dispenser;
    private EmptyListener emptyListener;

    public CashInContext(CashInOperation operation) {
        this.operation = operation;
    }

    public PayoutBySetOperation getDispenser() {
        return dispenser;
    }

    public EmptyListener getEmptyListener() {
        return emptyListener;
    }
}
