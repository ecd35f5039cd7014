/*
 * Holds the notes accepted in one cash-in session, grouped per device box as DenominationSet
 * values, all in the one currency fixed at construction. The device operation calls add for each
 * note and reads getTotal afterwards, and the payment module reads getTotal when the session ends,
 * so those methods synchronize on the keeper. Fraud counters live in a concurrent map that callers
 * update through getFraudData.
 */
package pro.obvarel.daemon.module.payment.cash;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ru.ralriro.currency.Denomination;
import ru.ralriro.currency.Sum;
import ru.ralriro.model.hardware.BoxId;
import ru.torteza.hardware.currency.set.DenominationSet;
import ru.torteza.hdw.dev.cashacc.CashInOperation;

/**
 * Внутренний буфер купюрприемника, работает в потоке драйвера, методы важны для потокозависимости
 */
public final class Keeper2 {

    private final String currency;
    /**
     * A plain HashMap, changed and summed only inside the keeper's synchronized methods.
     */
    private final Map<BoxId, DenominationSet> accepted = new HashMap<BoxId, DenominationSet>();
    /**
     * Count per fraud marker. ObvarelCashInOperation updates it with a read followed by a put.
     */
    private final Map<CashInOperation.FraudMarker, Integer> fraudData = new ConcurrentHashMap<>();
    private final Map<BoxId, DenominationSet> dispensed = new HashMap<BoxId, DenominationSet>();

    public Keeper2(String currency) {
        if (currency == null || currency.isEmpty()) {
            throw new IllegalArgumentException("Wrong currency");
        }
        this.currency = currency;
    }

    public String getCurrency() {
        return currency;
    }

    public synchronized void add(BoxId boxId, Denomination denomination, int count) {
        addTo(accepted, boxId, denomination, count);
    }

    /**
     * Rejects a null box, a null denomination, a count of zero or less, or a note in another
     * currency before touching the map, so every stored set is in the keeper currency. The first
     * note for a box creates that box's set, and later notes are added into it. Example: two 100
     * notes for box A give one entry holding 100 x 2.
     */
    private synchronized void addTo(Map<BoxId, DenominationSet> set, BoxId boxId, Denomination denomination, int count) {
        if (boxId == null) {
            throw new IllegalArgumentException("BoxId is null");
        }
        if (denomination == null) {
            throw new IllegalArgumentException("Denomination is null");
        }
        if (count <= 0) {
            throw new IllegalArgumentException("Count must be positive");
        }
        if (!currency.equals(denomination.getNominal().getCurrency())) {
            throw new IllegalArgumentException("Wrong denomination currency '" + denomination.getNominal().getCurrency() + "', keeper currency '" + currency + "'");
        }
        DenominationSet subSet = set.get(boxId);
        if (subSet == null) {
            set.put(boxId, new DenominationSet(denomination, count));
        } else {
            subSet.add(denomination, count);
        }
    }

    /**
     * Returns the live map rather than a copy, so callers see later additions.
     */
    public Map<BoxId, DenominationSet> getAccepted() {
        return accepted;
    }

    public Map<CashInOperation.FraudMarker, Integer> getFraudData() {
        return fraudData;
    }

    public synchronized Sum getTotal() {
        return sumOf(accepted);
    }

    /**
     * Not synchronized. Returns true until the first note is added, and accepts uses it to skip
     * the cart check while nothing has been deposited.
     */
    public boolean isEmpty() {
        return accepted.isEmpty();
    }

    /**
     * Starts from a zero Sum in the keeper currency and adds each box total in turn, so an empty
     * map gives zero rather than null.
     */
    private Sum sumOf(Map<BoxId, DenominationSet> values) {
        Sum result = new Sum(0L, currency);
        for (DenominationSet subSet : values.values()) {
            result = result.add(subSet.getTotal(currency));
        }
        return result;
    }

    @Override
    public String toString() {
        return "Keeper{" +
            "currency='" + currency + '\'' +
            ", accepted=" + accepted +
            ", dispensed=" + dispensed +
            ", fraudData=" + fraudData +
            '}';
    }

}
