/*
 * Carries one sale in final fields set by a package-private constructor, so code outside the
 * package creates it through FiscalOperationBuilder. The constructor accepts null for items,
 * attributes and recipient. Their getters therefore substitute empty collections, and the
 * has-methods test for null and emptiness together. The five payment forms are kept as separate
 * kopeck sums, getTotalPaymentSum adds them, and cash and cashless also have ruble getters.
 */
package ru.torteza.hdw.dev.printer;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * One sale to register on a fiscal device. Sums are in kopecks. Built by FiscalOperationBuilder and
 * stored as JSON by FiscalDocStore when the device fails.
 */
public class FiscalOperation {
    private final long id;
    private final Date date;
    private final List<FiscalItem> items;
    private final PointOfSales pointOfSales;
    private final Integer taxSystem;
    private final long cashSum;
    private final long cashlessSum;
    private final long prepaymentSum;
    private final long postpaymentSum;
    private final long nettingSum;
    private final String message;
    private final boolean printReceipt;
    private final String recipient;
    private final Map<String, String> attributes;

    /**
     * Stores the given list and map as they are. FiscalOperationBuilder.build passes fresh copies,
     * so changes made to a builder after build() do not reach an operation it already built.
     */
    FiscalOperation(long id, Date date, List<FiscalItem> items, PointOfSales pointOfSales, Integer taxSystem,
            long cashSum, long cashlessSum, long prepaymentSum, long postpaymentSum, long nettingSum,
            String message, boolean printReceipt, String recipient, Map<String, String> attributes) {
        this.id = id;
        this.date = date;
        this.items = items;
        this.pointOfSales = pointOfSales;
        this.taxSystem = taxSystem;
        this.cashSum = cashSum;
        this.cashlessSum = cashlessSum;
        this.prepaymentSum = prepaymentSum;
        this.postpaymentSum = postpaymentSum;
        this.nettingSum = nettingSum;
        this.message = message;
        this.printReceipt = printReceipt;
        this.recipient = recipient;
        this.attributes = attributes;
    }

    public long getId() {
        return id;
    }

    public Date getDate() {
        return date;
    }

    public List<FiscalItem> getItems() {
        // Never returns null: a missing list becomes an immutable empty list, so callers can loop
        // over it without a check but cannot add to it. A stored list is returned itself, not a
        // copy.
        return items != null ? items : Collections.emptyList();
    }

    public PointOfSales getPointOfSales() {
        return pointOfSales;
    }

    /**
     * Null leaves the taxation system to the device settings.
     */
    public Integer getTaxSystem() {
        return taxSystem;
    }

    public long getCashSum() {
        return cashSum;
    }

    public long getCashlessSum() {
        return cashlessSum;
    }

    /**
     * Converts kopecks to rubles, so 15050 gives 150.5.
     */
    public double getCashSumAsDouble() {
        return cashSum / 100.0;
    }

    public double getCashlessSumAsDouble() {
        return cashlessSum / 100.0;
    }

    public long getPrepaymentSum() {
        return prepaymentSum;
    }

    public long getPostpaymentSum() {
        return postpaymentSum;
    }

    public long getNettingSum() {
        return nettingSum;
    }

    /**
     * All payment forms together: cash, cashless, prepayment, postpayment and netting.
     */
    public long getTotalPaymentSum() {
        // For example, cash 10000 and cashless 5050 with the other three forms at 0 give 15050
        // kopecks, which is 150.50.
        return cashSum + cashlessSum + prepaymentSum + postpaymentSum + nettingSum;
    }

    public String getMessage() {
        return message;
    }

    public boolean isPrintReceipt() {
        return printReceipt;
    }

    public String getRecipient() {
        return recipient;
    }

    /**
     * The recipient, or the given address when none is set.
     */
    public String getRecipient(String fallback) {
        // An empty string counts as no recipient, so "" falls back to the given address just as
        // null does.
        return hasRecipient() ? recipient : fallback;
    }

    public boolean hasRecipient() {
        return recipient != null && !recipient.isEmpty();
    }

    public Map<String, String> getAttributes() {
        // Like getItems, this returns an immutable empty map when none was stored, and otherwise
        // the stored map itself.
        return attributes != null ? attributes : Collections.emptyMap();
    }

    public boolean hasAttributes() {
        // Applies the same null-or-empty rule as hasRecipient, here to the map.
        return attributes != null && !attributes.isEmpty();
    }

    @Override
    public String toString() {
        return "FiscalOperation{" +
                "id=" + id +
                ", date=" + date +
                ", items=" + items +
                ", pointOfSales=" + pointOfSales +
                ", taxSystem=" + taxSystem +
                ", cashSum=" + cashSum +
                ", cashlessSum=" + cashlessSum +
                ", prepaymentSum=" + prepaymentSum +
                ", postpaymentSum=" + postpaymentSum +
                ", nettingSum=" + nettingSum +
                ", message='" + message + '\'' +
                ", printReceipt=" + printReceipt +
                ", recipient='" + recipient + '\'' +
                ", attributes=" + attributes +
                '}';
    }
}
