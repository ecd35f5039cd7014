/*
 * Gathers the fields of a FiscalOperation through chained setters, each of which returns the
 * builder, and build() turns them into a new operation. A builder starts either from an id alone,
 * with the date taken when it is created, or from an existing operation whose values, items and
 * attributes are copied in, so a stored operation can be altered and rebuilt. build() passes
 * copies of the item list and the attribute map. One builder can therefore produce several
 * operations that share no collections.
 */
package ru.torteza.hdw.dev.printer;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Collects a FiscalOperation. A receipt is printed unless setPrintReceipt(false) is called.
 */
public class FiscalOperationBuilder {
    private final long id;
    /**
     * The date is taken when the builder is created, not when build() runs. The copying
     * constructor replaces it with the source operation's date.
     */
    private Date date = new Date();
    private final List<FiscalItem> items = new LinkedList<>();
    private PointOfSales pointOfSales;
    private Integer taxSystem;
    private long cashSum;
    private long cashlessSum;
    private long prepaymentSum;
    private long postpaymentSum;
    private long nettingSum;
    private String message;
    private boolean printReceipt = true;
    private String recipient;
    private final Map<String, String> attributes = new LinkedHashMap<>();

    public FiscalOperationBuilder(long id) {
        this.id = id;
    }

    /**
     * Starts from a copy of the given operation, date included.
     */
    public FiscalOperationBuilder(FiscalOperation operation) {
        this.id = operation.getId();
        this.date = operation.getDate();
        // Copies the elements, not the list, so later addItems calls leave the source operation
        // unchanged. This works even for a source built with no list, because getItems never
        // returns null.
        this.items.addAll(operation.getItems());
        this.pointOfSales = operation.getPointOfSales();
        this.taxSystem = operation.getTaxSystem();
        this.cashSum = operation.getCashSum();
        this.cashlessSum = operation.getCashlessSum();
        this.prepaymentSum = operation.getPrepaymentSum();
        this.postpaymentSum = operation.getPostpaymentSum();
        this.nettingSum = operation.getNettingSum();
        this.message = operation.getMessage();
        this.printReceipt = operation.isPrintReceipt();
        this.recipient = operation.getRecipient();
        // A source without attributes reads as an empty map here. Entries keep the source's
        // iteration order because the target map is linked.
        this.attributes.putAll(operation.getAttributes());
    }

    public FiscalOperationBuilder setPointOfSales(PointOfSales pointOfSales) {
        this.pointOfSales = pointOfSales;
        return this;
    }

    public FiscalOperationBuilder addItems(List<FiscalItem> items) {
        // Appends after any items already present, so items from a copied operation stay first. A
        // null list throws NullPointerException.
        this.items.addAll(items);
        return this;
    }

    public FiscalOperationBuilder setCashSum(long cashSum) {
        this.cashSum = cashSum;
        return this;
    }

    public FiscalOperationBuilder setCashlessSum(long cashlessSum) {
        this.cashlessSum = cashlessSum;
        return this;
    }

    public FiscalOperationBuilder setPrepaymentSum(long prepaymentSum) {
        this.prepaymentSum = prepaymentSum;
        return this;
    }

    public FiscalOperationBuilder setPostpaymentSum(long postpaymentSum) {
        this.postpaymentSum = postpaymentSum;
        return this;
    }

    public FiscalOperationBuilder setNettingSum(long nettingSum) {
        this.nettingSum = nettingSum;
        return this;
    }

    public FiscalOperationBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public FiscalOperationBuilder setPrintReceipt(boolean printReceipt) {
        this.printReceipt = printReceipt;
        return this;
    }

    public FiscalOperationBuilder setRecipient(String recipient) {
        this.recipient = recipient;
        return this;
    }

    public FiscalOperationBuilder addAttribute(String name, String value) {
        // A repeated name replaces the earlier value but keeps that name's first position in the
        // order.
        attributes.put(name, value);
        return this;
    }

    public FiscalOperation build() {
        return new FiscalOperation(id, date, new LinkedList<>(items), pointOfSales, taxSystem, cashSum, cashlessSum,
                prepaymentSum, postpaymentSum, nettingSum, message, printReceipt, recipient,
                new LinkedHashMap<>(attributes));
    }
}
