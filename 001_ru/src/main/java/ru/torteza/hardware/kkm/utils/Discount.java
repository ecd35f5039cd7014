/*
 * Holds an immutable discount or surcharge: how it is calculated (percentage or fixed sum),
 * whether it lowers or raises the price, and a value of zero or more. Each nested enum exposes a
 * byte code through getValue.
 */
package ru.torteza.hardware.kkm.utils;

public class Discount {

    public static enum DiscountCalc {
        Percent((byte) 0),
        Sum((byte) 1);

        private byte value;

        private DiscountCalc(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }
    }

    public static enum DiscountType {
        Discount((byte) 0),
        Surcharge((byte) 1);

        private byte value;

        private DiscountType(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }
    }

    private final DiscountCalc calc;
    private final DiscountType type;
    private final int value;

    /**
     * Rejects null enums and negative values, so every instance has both kinds set and a value of
     * at least zero.
     */
    public Discount(DiscountCalc calc, DiscountType type, int value) {
        if (calc == null) throw new IllegalArgumentException("DiscountCalc is null");
        if (type == null) throw new IllegalArgumentException("DiscountType is null");
        if (value < 0) throw new IllegalArgumentException("Value must be equals or great zeto");

        this.calc = calc;
        this.type = type;
        this.value = value;
    }

    public DiscountType getType() {
        return type;
    }

    /**
     * No getter returns calc; it appears only in toString.
     */
    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "Discount{" +
                "calc=" + calc +
                ", type=" + type +
                ", value=" + value +
                '}';
    }
}
