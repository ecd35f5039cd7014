/*
 * Summarises a cash payout made of one or more dispense operations: the requested sum, the
 * confirmed sum, and a denomination total added up once from every operation in the constructor.
 * Later queries either read that total or walk the operation list again, so the list must not
 * change after construction for the two to agree.
 */
package ru.torteza.payout;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import ru.ralriro.currency.Sum;
import ru.ralriro.model.hardware.BoxId;
import ru.torteza.hardware.currency.set.DenominationSet;
import ru.torteza.hdw.dev.cashdisp.OperationDispenseResult;

public class PayoutResult implements Serializable {
    private static final long serialVersionUID = 1L;
    private final Sum requested;
    private final Sum confirmed;
    private final List<OperationDispenseResult> payout;
    private final DenominationSet totals;

    public PayoutResult(Sum requested, Sum confirmed, OperationDispenseResult payout) {
        // The single-operation form wraps it in an immutable one-element list.
        this(requested, confirmed, Collections.singletonList(payout));
    }

    public PayoutResult(Sum requested, Sum confirmed, List<OperationDispenseResult> payout) {
        if (requested == null) {
            throw new NullPointerException("Requested is null");
        }
        if (confirmed == null) {
            throw new NullPointerException("Confirmed is null");
        }
        if (payout == null) {
            throw new NullPointerException("Payout is null");
        }
        this.requested = requested;
        this.confirmed = confirmed;
        this.payout = payout;

        totals = new DenominationSet();
        for (OperationDispenseResult op : payout) {
            totals.add(op.getTotals());
        }
    }

    public boolean hasAmbiguity() {
        for (OperationDispenseResult op : payout) {
            if (op.isAmbiguity()) {
                return true;
            }
        }
        return false;
    }

    public Sum getRequestedSum() {
        return requested;
    }

    public Sum getConfirmedSum() {
        return confirmed;
    }

    public Sum getDispencedSum() {
        return totals.getTotal(requested.getCurrency());
    }

    public boolean isTotalPayout() {
        List<Sum> sums = totals.getTotals();
        // True only when the totals list holds exactly one sum and it equals the confirmed sum; an
        // empty payout gives false.
        return sums.size() == 1 && confirmed.equals(sums.get(0));
    }

    public List<OperationDispenseResult> getPayout() {
        return payout;
    }

    public Map<BoxId, DenominationSet> getPayoutByBoxes() {
        Map<BoxId, DenominationSet> res = new TreeMap<>();
        for (OperationDispenseResult op : payout) {
            // Operations are merged in order, so a box that appears in several operations keeps
            // only the entry from the last one.
            res.putAll(op.getDispensed());
        }
        return res;
    }

    public DenominationSet getTotals() {
        return totals;
    }

    @Override
    public String toString() {
        return "PayoutResult{" +
                "requested=" + requested +
                ", confirmed=" + confirmed +
                ", payout=" + payout +
                ", totals=" + totals +
                '}';
    }
}
