/*
 * Collects one currency's alternative codes, notes and coins, and checks each argument as it
 * arrives. build() then requires the recycling levels of the notes, and separately those of the
 * coins, to total exactly 100 before it creates the CashProfile. Denomination ids are tracked in a
 * static set that every builder shares, so each id can be used only once per class loading, across
 * all currencies.
 */
package ru.ralriro.currency;

import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Builds a CashProfile.
 */
public class CashProfileBuilder {

    /**
     * Process-wide: ids are never removed from this set, including ids from calls that later throw
     * and ids from builders that are never built.
     */
    private static final Set<Integer> usedIds = new HashSet<>();

    private final String code;
    private final Locale locale;

    private final SortedSet<String> altCodes = new TreeSet<>();
    private final SortedMap<Denomination, NoteProfile> notes = new TreeMap<>();
    private final SortedMap<Denomination, SimpleProfile> coins = new TreeMap<>();
    private Limits calculator = new ValueHolder();

    private int scale = 100;
    private int coinScale = 100;
    private String template = null;

    public CashProfileBuilder(String code, Locale locale) {
        CurrencyValidator.requireCode(code);
        if (locale == null) {
            throw new IllegalArgumentException("Locale is null");
        }
        this.code = code;
        this.locale = locale;
    }

    public CashProfileBuilder addAltCode(String code) {
        CurrencyValidator.requireAltCode(code);
        altCodes.add(code);
        return this;
    }

    public CashProfileBuilder addNote(int id, int value, Dimensions2 dimension,
                                      boolean canDispense, int recyclingLevel) {
        // checkId runs first and records the id, so the id stays taken even if the nominal,
        // dimension or level checks below throw.
        CashProfileBuilder.checkId(id);
        CashProfileBuilder.checkNominal(value);
        if (dimension == null) {
            throw new IllegalArgumentException("Dimension is null");
        }
        if (recyclingLevel < 0) {
            throw new IllegalArgumentException("Recycling level must be equals or great zero");
        }

        // The nominal is a Sum in this builder's currency code, so all keys can be compared
        // without a currency mismatch.
        CashProfileBuilder.putDenomination(new Denomination(id, Denomination.TYPE_NOTE, new Sum(value, this.code)),
                notes, new NoteProfile(dimension, canDispense, recyclingLevel));
        return this;
    }

    public CashProfileBuilder addCoin(int id, int value, boolean canDispense, int recyclingLevel) {
        CashProfileBuilder.checkId(id);
        CashProfileBuilder.checkNominal(value);
        if (recyclingLevel < 0) {
            throw new IllegalArgumentException("Recycling level must be equals or great zero");
        }
        CashProfileBuilder.putDenomination(new Denomination(id, Denomination.TYPE_COIN, new Sum(value, this.code)),
                coins, new SimpleProfile(canDispense, recyclingLevel));
        return this;
    }

    private static void checkId(int id) {
        // Accepts 100 through 1000 inclusive; a repeated id throws even when it was first used by
        // another currency's builder.
        if (id < 100 || id > 1000) {
            throw new IllegalArgumentException("Denomination id must be in range 100..1000");
        }
        if (!CashProfileBuilder.usedIds.add(id)) {
            throw new IllegalArgumentException("Denomination with id=" + id + " already added");
        }
    }

    private static void checkNominal(int value) {
        if (value < 1) {
            throw new IllegalArgumentException("Nominal must be positive");
        }
    }

    /**
     * Rejects a second denomination with an equal nominal before putting it. Without this check,
     * the TreeMap, which orders by nominal, would keep the earlier key and replace its profile.
     */
    private static <T extends AbstractProfile> void putDenomination(
            Denomination note, Map<Denomination, T> notes, T profile) {
        for (Denomination existdenomination : notes.keySet()) {
            if (existdenomination.getNominal().equals(note.getNominal())) {
                throw new IllegalArgumentException("Denomination with nominal="
                        + note.getNominal() + " already added");
            }
        }
        notes.put(note, profile);
    }

    public CashProfileBuilder setCalculator(Limits calculator) {
        if (calculator == null) {
            throw new IllegalArgumentException("MaxInputSumCalculator must be great 0");
        }
        this.calculator = calculator;
        return this;
    }

    public CashProfileBuilder setCoinScale(int scale) {
        if (scale != 100 && scale != 1000) {
            throw new IllegalArgumentException("Scale must be 100 or 1000");
        }
        this.coinScale = scale;
        return this;
    }

    public CashProfileBuilder setTemplate(String tpl) {
        this.template = tpl;
        return this;
    }

    /**
     * Passes the builder's own maps to the profile, not copies, so adding to this builder after
     * build() would change what the profile's map views show.
     */
    public CashProfile build() {
        CashProfileBuilder.checkTotal(notes.values(), code);
        CashProfileBuilder.checkTotal(coins.values(), code);
        return new CashProfile(code, altCodes, locale, notes, coins, calculator, scale, coinScale, template);
    }

    /**
     * Sums the recycling levels and demands exactly 100. Levels 50, 30 and 20 pass; 50 and 30 give
     * 80 and throw, and so does an empty collection, which gives 0.
     */
    private static <T extends AbstractProfile> void checkTotal(Collection<T> collection, String code) {
        int sum = 0;
        for (AbstractProfile profile : collection) {
            sum += profile.getRecyclingLevel();
        }
        if (sum != 100) {
            throw new IllegalArgumentException("Wrong total=" + sum + " for currency: " + code);
        }
    }

}
