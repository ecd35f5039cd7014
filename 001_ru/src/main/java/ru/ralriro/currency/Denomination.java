/*
 * Value object for one note or coin: an id, a type constant and a nominal Sum, checked at
 * construction and never changed. Equality uses all three fields, but ordering uses only the
 * nominal, so sorted maps keyed by Denomination treat two entries with the same nominal as one
 * key.
 */
package ru.ralriro.currency;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;
import java.util.Objects;

/**
 * Immutable note or coin.
 */
public class Denomination implements Serializable, Comparable<Denomination> {

    public static final int TYPE_NOTE = 0;     // Denomination is paper money
    public static final int TYPE_COIN = 1;     // Denomination is coin

    private static final long serialVersionUID = -2809549228195542436L;

    @SerializedName("id")
    private final int id;

    @SerializedName("type")
    private final int type;               // Bill (0) or coin (1)

    @SerializedName("nominal")
    private final Sum nominal;

    /**
     * The id is not range-checked here; CashProfileBuilder enforces 100..1000.
     */
    public Denomination(int id, int type, Sum nominal) {
        if (type != TYPE_COIN && type != TYPE_NOTE) {
            throw new IllegalArgumentException("Type is wrong");
        }
        if (nominal == null) {
            throw new IllegalArgumentException("Nominal is null");
        }
        this.id = id;
        this.type = type;
        this.nominal = nominal;
    }

    public int getId() {
        return id;
    }

    public Sum getNominal() {
        return nominal;
    }

    public boolean isCurrencyMatch(String currency) {
        return nominal.getCurrency().equals(currency);
    }

    public int getType() {
        return type;
    }

    /**
     * A negative multiplier is rejected and zero gives an empty Sum; for example, a nominal of 500
     * times 3 gives 1500.
     */
    public Sum multiply(int multiplier) {
        if (multiplier < 0) {
            throw new IllegalArgumentException("Wrong multiplier value: " + multiplier);
        }
        return nominal.mul(multiplier);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Denomination denomination = (Denomination) o;

        return id == denomination.id && type == denomination.type && nominal.equals(denomination.nominal);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, type, nominal);
    }

    /**
     * Delegates to Sum.compareTo, which throws IllegalArgumentException when the two nominals are
     * in different currencies.
     */
    @Override
    public int compareTo(Denomination o) {
        return nominal.compareTo(o.nominal);
    }

    @Override
    public String toString() {
        // Shows the nominal value divided by 100, with grouping and two decimals, so a value of
        // 500000 prints as 5,000.00.
        return "Denomination{" +
                "id=" + id +
                ", type=" + (type == TYPE_NOTE ? "NOTE" : "COIN") +
                ", nominal=" + String.format(Locale.US, "%,.2f", nominal.getValue() * 1.0 / 100.0) +
                " " + nominal.getCurrency() +
                '}';
    }

}
