/*
 * Callbacks for a payout: start, dispensed sums, the final OperationDispenseResult, and error.
 */
package ru.torteza.hdw.dev.cashdisp;

import java.util.List;

import ru.ralriro.currency.Sum;

public interface PayoutListener {
    void onSumsDispensed(List<Sum> sums);
    void onResult(OperationDispenseResult dispensed);
    void onStart();
    void onError();
}
