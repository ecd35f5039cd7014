/*
 * Declares one cash-in operation: which denominations it accepts, one completion listener slot, a
 * token, recording a denomination against a BoxId, fraud reports and a currency code. FraudMarker
 * gives each fraud kind a fixed integer id from 0 to 5.
 */
package ru.torteza.hdw.dev.cashacc;

import ru.ralriro.currency.Denomination;
import ru.ralriro.model.hardware.BoxId;

public interface CashInOperation {
    boolean accepts(Denomination denom);

    void setCompletionListener(CashInFinishListener listener);

    void removeCompletionListener(CashInFinishListener listener);

    String getToken();

    void recordBox(BoxId boxId, Denomination denom);

    void reportFraud(FraudMarker fraud);

    String getCurrency();

    enum FraudMarker {
        CHEAT(0),
        REJECT_AFTER_STACKING(1),
        VALIDATION(2),
        ACCEPTING(3),
        FAKE_HARDWARE(4),
        STACK_AFTER_RETURNING(5);

        private int id;

        FraudMarker(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }
}
