/*
 * Records the outcome of a payout: the requested and confirmed sums, the notes dispensed per box
 * and a result per device. The constructor rejects null arguments and adds the per-box sets into
 * one totals set. The dispensed sum and the total-payout check are both derived from those totals.
 */
package ru.torteza.payout;

import java.util.List;
import java.util.Map;

import ru.ralriro.currency.Sum;
import ru.ralriro.model.hardware.BoxId;
import ru.torteza.hardware.currency.set.DenominationSet;
import ru.ralriro.model.hardware.DeviceId;

/**
 * Результат выдачи денег.
 */
public class PayoutResult {

    private final Sum requested;
    private final Sum confirmed;
    private final Map<BoxId, DenominationSet> payout;
    private final Map<DeviceId, DispenseResult> results;
    private final DenominationSet totals;

    public PayoutResult(Sum requested, Sum confirmed, Map<BoxId, DenominationSet> payout, Map<DeviceId, DispenseResult> results) {
        // All four arguments are required; each null one raises a NullPointerException that names
        // it.
        if (requested == null) {
            throw new NullPointerException("Requested is null");
        }
        if (confirmed == null) {
            throw new NullPointerException("Confirmed is null");
        }
        if (payout == null) {
            throw new NullPointerException("Payout is null");
        }
        if (results == null) {
            throw new NullPointerException("Results is null");
        }
        this.requested = requested;
        this.confirmed = confirmed;
        this.payout = payout;
        this.results = results;
        this.totals = new DenominationSet();
        for (DenominationSet ds : payout.values()) {
            totals.add(ds);
        }

    }

    /**
     * Была ли выдача неоднозначна.
     *
     * @return true если была
     */
    public boolean hasAmbiguity() {
        // Returns true if any device reported Ambiguity; with no device results it returns false.
        for (DispenseResult dr : results.values()) {
            if (dr.getState() == ResultType.Ambiguity) {
                return true;
            }
        }
        return false;
    }
    
    public Sum getRequestedSum() {
        return requested;
    }

    /**
     * Сколько денег собралось в представлении.
     *
     * @return сумма которая собралась
     */
    public Sum getConfirmedSum() {
        return confirmed;
    }
    
    public Sum getDispencedSum() {
        // Values the totals in the currency of the requested sum.
        return totals.getTotal(requested.getCurrency());
    }

    /**
     * Сколько запросили, столько и выдали?
     *
     * @return true, если требуемое кол-во денег было выдано
     */
    public boolean isTotalPayout() {
        List<Sum> res = totals.getTotals();
        // Requires exactly one entry in the totals list and that this entry equals the confirmed
        // sum, not the requested one; an empty totals list gives false.
        return res.size() == 1 && confirmed.equals(res.get(0));
    }

    /**
     * Получить распределение выданных банкнот.
     *
     * @return распределение банкнот (кассета : набор денег)
     */
    public Map<BoxId, DenominationSet> getPayout() {
        return payout;
    }

    /**
     * Получить результаты выдачи.
     *
     * @return результаты
     */
    public Map<DeviceId, DispenseResult> getResults() {
        return results;
    }

    /**
     * Получить какая, сколько банкнот выдали.
     *
     * @return набор выданных банкнот
     */
    public DenominationSet getTotals() {
        return totals;
    }

    @Override
    public String toString() {
        return "PayoutResult{"
                + "requested=" + requested
                + ", payout=" + payout
                + ", results=" + results
                + ", totals=" + totals
                + '}';
    }

    /**
     * Outcome of one device: its state and what it dispensed per box.
     */
    public static class DispenseResult {
        private final ResultType state;
        private final Map<BoxId, DenominationSet> dispenced;

        public DispenseResult(ResultType state, Map<BoxId, DenominationSet> dispenced) {
            // The state is required, but the dispensed map is not checked and may be null.
            if (state == null) {
                throw new NullPointerException("ResultType is null");
            }
            this.state = state;
            this.dispenced = dispenced;
        }

        public ResultType getState() {
            return state;
        }

        public Map<BoxId, DenominationSet> getDispenced() {
            return dispenced;
        }

        @Override
        public String toString() {
            return "Result{"
                    + "state=" + state
                    + ", dispenced=" + dispenced
                    + '}';
        }
    }

    /**
     * Per-device outcome; hasAmbiguity looks for Ambiguity.
     */
    public enum ResultType {

        Success, Error, Ambiguity
    }
}
