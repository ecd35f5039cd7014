/*
 * Takes the fixed line fields up front and builds an Operation, supplying a default Discount with
 * value 0, a null barcode and a tax sum of 0 unless setSumTax is called.
 */
package ru.torteza.hdw.proto.atol;

import ru.torteza.hardware.kkm.utils.Discount;

public class OperationBuilder {
    private final Atol.OperationType type;
    private final String name;
    private final long price;
    private final int count;
    private final int discountSum;
    private final int discountRate;
    private final int sectionId;
    private final int taxId;
    private String barcode;
    private Discount discount = new Discount(Discount.DiscountCalc.Percent, Discount.DiscountType.Discount, 0);
    private long sumTax;

    public OperationBuilder(Atol.OperationType type, String name, long price, int count, int discountSum, int discountRate, int sectionId, int taxId) {
        this.type = type;
        this.name = name;
        this.price = price;
        this.count = count;
        this.discountSum = discountSum;
        this.discountRate = discountRate;
        this.sectionId = sectionId;
        this.taxId = taxId;
    }

    /**
     * Returns this so the call can be chained before build.
     */
    public OperationBuilder setSumTax(long sumTax) {
        this.sumTax = sumTax;
        return this;
    }

    /**
     * A null type or name given to the constructor only fails here, inside Operation's
     * constructor.
     */
    public Operation build() {
        return new Operation(type, name, price, count, discountSum, discountRate, sectionId, barcode, discount, taxId, sumTax);
    }
}
