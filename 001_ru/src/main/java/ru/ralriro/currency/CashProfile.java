/*
 * Holds one currency's reference data: its codes, its locale, its note and coin denominations in
 * ascending nominal order, and its display settings. CashProfileBuilder checks the inputs and
 * calls the package-private constructor, and afterwards the object only answers queries. Lookups
 * by nominal walk the sorted denominations and stop at the first larger one. getRecycling builds a
 * recycling profile from the per-note levels on each call.
 */
package ru.ralriro.currency;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Profile for currency: codes, locale, notes, coins and display parameters.
 */
public class CashProfile {

    private final String code;
    private final Set<String> altCodes;
    private final Locale locale;
    /**
     * Keyed by Denomination, whose compareTo looks only at the nominal, so iteration runs from the
     * smallest nominal to the largest and two entries cannot share a nominal.
     */
    private final SortedMap<Denomination, NoteProfile> notes;
    private final SortedMap<Denomination, SimpleProfile> coins;
    /**
     * Snapshots of the keys, taken once in the constructor in the same ascending order as the
     * maps.
     */
    private final Denomination[] billArray;
    private final Denomination[] coinArray;
    private final Limits calculator;
    private final int scale;
    private final int coinScale;
    private final String template;

    /*package*/CashProfile(String code, Set<String> altCodes, Locale locale, SortedMap<Denomination, NoteProfile> notes, SortedMap<Denomination, SimpleProfile> coins,
                           Limits calculator, int scale, int coinScale, String template) {
        if (code == null) throw new IllegalArgumentException("Code is null");
        if (altCodes == null) throw new IllegalArgumentException("Alt codes is null");
        if (locale == null) throw new IllegalArgumentException("Locale is null");
        if ((notes == null) || (notes.isEmpty())) throw new IllegalArgumentException("Bills must be set");
        if ((coins == null) || (coins.isEmpty())) throw new IllegalArgumentException("Coins must be set");
        if (calculator == null) throw new IllegalArgumentException("MaxInputSumCalculator is null");
        this.code = code;
        this.altCodes = altCodes;
        this.locale = locale;
        // These are read-only views over the maps passed in, not copies, while the arrays below
        // capture only the keys present at this moment.
        this.notes = Collections.unmodifiableSortedMap(notes);
        this.coins = Collections.unmodifiableSortedMap(coins);
        billArray = notes.keySet().toArray(new Denomination[notes.size()]);
        coinArray = coins.keySet().toArray(new Denomination[coins.size()]);
        this.calculator = calculator;
        this.scale = scale;
        this.coinScale = coinScale;
        this.template = template;
    }

    public String getCode() {
        return code;
    }

    public Set<String> getAltCodes() {
        return altCodes;
    }

    public SortedMap<Denomination, NoteProfile> getNotes() {
        return notes;
    }

    @Deprecated
    public Denomination[] getBills() {
        return billArray;
    }

    /**
     * Builds a new RecyclingProfile on every call and keeps only notes whose recycling level is
     * above zero: for levels 10 → 60, 50 → 0 and 100 → 40, the result holds 10 → 60 and 100 → 40.
     */
    public RecyclingProfile getRecycling() {
        SortedMap<Denomination, Integer> initialBills = new TreeMap<>();
        for (Map.Entry<Denomination, NoteProfile> entry : notes.entrySet()) {
            if (entry.getValue().getRecyclingLevel() > 0) {
                initialBills.put(entry.getKey(), entry.getValue().getRecyclingLevel());
            }
        }
        return new RecyclingProfile(initialBills);
    }

    public Denomination[] getCoins() {
        return coinArray;
    }

    /**
     * Dispatches on the type constant; any value other than the note or coin constant throws
     * IllegalArgumentException, not WrongNominalException.
     */
    public Denomination getDenomination(int nominal, int type) throws WrongNominalException {
        if (type == Denomination.TYPE_NOTE) {
            return getNote(nominal);
        } else if (type == Denomination.TYPE_COIN) {
            return findCoin(nominal);
        }
        throw new IllegalArgumentException("Unknown denomination type: " + type);
    }

    public Denomination getNote(int nominal) throws WrongNominalException {
        return findNote(nominal);
    }

    /**
     * Relies on the ascending key order to stop early: looking for 20 among 10, 50 and 100, it
     * passes 10, reaches 50, breaks and throws WrongNominalException. Nominals are compared as raw
     * values.
     */
    public Denomination findNote(int nominal) throws WrongNominalException {
        for (Denomination bill : notes.keySet()) {
            if (bill.getNominal().getValue() == nominal) {
                return bill;
            }
            if (bill.getNominal().getValue() > nominal) {
                break;
            }
        }
        throw new WrongNominalException("Wrong note nominal " + nominal + " for currency " + code);
    }

    /**
     * Uses the same early-exit scan as findNote, but over the coin array.
     */
    public Denomination findCoin(int nominal) throws WrongNominalException {
        for (Denomination coin : coinArray) {
            if (coin.getNominal().getValue() == nominal) {
                return coin;
            }
            if (coin.getNominal().getValue() > nominal) {
                break;
            }
        }
        throw new WrongNominalException("Wrong bill nominal " + nominal + " for currency " + code);
    }

    /**
     * @return Currency scale.
     */
    public int getScale() {
        return scale;
    }

    public Locale getLocale() {
        return locale;
    }

    public String getTemplate() {
        return template;
    }

    @Override
    public String toString() {
        return "CashProfile{" +
                "code='" + code + '\'' +
                ", altCodes=" + altCodes +
                ", bills=" + Arrays.toString(billArray) +
                ", coins=" + Arrays.toString(coinArray) +
                ", scale=" + scale +
                ", coinScale=" + coinScale +
                ", locale=" + locale +
                ", template='" + template + '\'' +
                '}';
    }
}
