/*
 * Holds one sale line that AtolDriver.addOperation encodes. The constructor rejects a null type,
 * name or discount, and getSum derives the line total from the price and a count held in
 * thousandths. The remaining fields pass through unchanged to the encoded command.
 */
package ru.torteza.hdw.proto.atol;

import ru.torteza.hardware.kkm.utils.Discount;

public class Operation {

    private final Atol.OperationType type;
    private final String name;
    private final long price;
    private final int count;
    private int discountSum;
    private int discountRate;
    private final int sectionId;
    private final String barcode;
    private final Discount discount;
    private final int taxId;
    private final long sumTax;
    private final static Discount DEFAULT_DISCOUNT = new Discount(Discount.DiscountCalc.Percent, Discount.DiscountType.Discount, 0);

    /**
     * @param type     тип операции
     * @param name     наименование позиции
     * @param price    цена в копейках
     * @param count    количество в шт*1000
     * @param discount скидка/надбавка
     */
    public Operation(Atol.OperationType type, String name, long price, int count, int discountSum, int discountRate, int sectionId, String barcode, Discount discount, int taxId, long sumTax) {
        // Barcode may be null; in the shown code it is only used by toString.
        if (type == null) {
            throw new IllegalArgumentException("Type is wrong");
        }
        if (name == null) {
            throw new IllegalArgumentException("Name is wrong");
        }
        if (discount == null) {
            throw new IllegalArgumentException("Discount is wrong");
        }
        this.type = type;
        this.name = name;
        this.price = price;
        this.count = count;
        this.discountSum = discountSum;
        this.discountRate = discountRate;
        this.sectionId = sectionId;
        this.barcode = barcode;
        this.discount = discount;
        this.taxId = taxId;
        this.sumTax = sumTax;
    }

    public Atol.OperationType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public long getPrice() {
        return price;
    }

    public int getCount() {
        return count;
    }

    /**
     * Price times count divided by 1000 and truncated toward zero, so price 1999 with count 1500
     * gives 2998500 / 1000 = 2998.
     */
    public long getSum() {
        return price * count / 1000;
    }

    public int getDiscountSum() {
        return discountSum;
    }

    public int getDiscountRate() {
        return discountRate;
    }

    public int getSectionId() {
        return sectionId;
    }

    public Discount getDiscount() {
        return discount;
    }

    public int getTaxId() {
        return taxId;
    }

    public long getSumTax() {
        return sumTax;
    }

    @Override
    public String toString() {
        return "AtolOperation{" +
                "type=" + type +
                ", name='" + name + '\'' +
                ", price=" + price +
                ", count=" + count +
                ", sectionId=" + sectionId +
                ", barcode='" + barcode + '\'' +
                ", discount=" + discount +
                ", taxId=" + taxId +
                ", sumTax=" + sumTax +
                '}';
    }
}
