/*
 * Immutable amount of money: a non-negative long value plus a currency, given either as a
 * three-letter code, from which a numeric code is derived, or as a numeric code alone. Arithmetic
 * returns new instances in the same form as the receiver. Addition, subtraction and comparison
 * first require the other operand's currency to match. toString shows the value divided by 100
 * with two decimals.
 */
package ru.ralriro.currency;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;
import java.util.Objects;

public class Sum implements Serializable, Comparable<Sum> {

    private static final long serialVersionUID = 0L;

    @SerializedName("value")
    private final long value;

    @Deprecated()
    @SerializedName("currency")
    private final String currency;

    @SerializedName("currencyCode")
    private final int currencyCode;

    @Deprecated()
    public Sum(long value, String currency) {
        if (value < 0L) {
            throw new IllegalArgumentException("Value must be great or equals 0, but there " + value + " " + currency);
        }
        if (currency == null) {
            throw new IllegalArgumentException("Currency in set is null");
        }
        if (currency.length() != 3) {
            throw new IllegalArgumentException("Wrong currency code: " + currency);
        }
        this.value = value;
        this.currency = currency;
        // Deriving the numeric code from the letter code lets check compare this sum with a sum
        // that has only a numeric code.
        this.currencyCode = CurrencyCodes.numericCode(currency);
    }

    public Sum(long value, int currencyCode) {
        if (value < 0L) {
            throw new IllegalArgumentException("Value must be great or equals 0, but there " + value + " " + currencyCode);
        }
        if (currencyCode < 0) {
            throw new IllegalArgumentException("Wrong currency code: " + currencyCode);
        }
        this.value = value;
        this.currency = null;
        this.currencyCode = currencyCode;
    }

    public long getValue() {
        return value;
    }

    @Deprecated()
    public String getCurrency() {
        return currency;
    }

    public int getCurrencyCode() {
        return currencyCode;
    }

    public Sum add(Sum s) {
        check(s);
        return withValue(this.value + s.value);
    }

    public Sum sub(Sum s) {
        check(s);
        // A result below zero makes withValue's constructor throw IllegalArgumentException: 300
        // minus 500 gives -200 and fails.
        return withValue(this.value - s.value);
    }

    public Sum mul(int factor) {
        // The product is a long, and a negative factor gives a negative value that the constructor
        // rejects.
        return withValue(value * factor);
    }

    public Sum mul(double factor) {
        // Math.round rounds halves up: 155 × 0.5 = 77.5 becomes 78.
        return withValue(Math.round((value * factor)));
    }

    public Sum div(double factor) {
        // Divides in floating point, then rounds: 100 / 3 = 33.33 becomes 33.
        return withValue(Math.round((value / factor)));
    }

    public boolean isEmpty() {
        return this.value == 0;
    }

    @Override
    public int compareTo(Sum s) {
        check(s);
        return Long.compare(this.value, s.value);
    }

    @Override
    public int hashCode() {
        // Uses a subset of the fields that equals compares, so equal sums always share a hash.
        return Objects.hash(this.value, this.currency);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (this.getClass() != o.getClass()) return false;

        Sum sum = (Sum) o;
        // A letter-coded sum and a numeric-only sum of the same currency are not equal, because
        // their letter codes differ (one is null).
        return this.value == sum.value && Objects.equals(this.currency, sum.currency) && (currencyCode == sum.currencyCode);
    }

    @Override
    public String toString() {
        return "Sum{" + String.format(Locale.US, "%,.2f", value * 1.0 / 100.0) + " " + currency + "}";
    }

    /**
     * Both operands must carry the same letter code, or the same numeric code when either lacks a
     * letter code; a null argument throws NullPointerException.
     */
    private void check(Sum s) {
        if (s == null) {
            throw new NullPointerException("Sum is null");
        }
        if (this.currency != null && s.currency != null
                ? !this.currency.equals(s.currency)
                : this.currencyCode != s.currencyCode) {
            throw new IllegalArgumentException("Wrong currency, expected: " + this.currency + ", obtained: " + s.getCurrency());
        }
    }

    private Sum withValue(long newValue) {
        // Keeps the receiver's form: letter-coded sums stay letter-coded, and numeric-only sums
        // stay numeric-only.
        return this.currency != null ? new Sum(newValue, this.currency) : new Sum(newValue, this.currencyCode);
    }
}
