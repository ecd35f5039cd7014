/*
 * Cash-in control: enable with an operation, disable, then waitSafe until the device settles.
 */
package ru.torteza.hdw.dev.cpd;

import ru.torteza.hdw.dev.cashacc.CashInOperation;

public interface CashInModule {

    public enum Module {
        CoinAcceptor, BulkAcc
    };

    void enable(CashInOperation op);

    void disable();

    void waitSafe() throws InterruptedException;
}
