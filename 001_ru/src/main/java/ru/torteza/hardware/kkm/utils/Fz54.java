/*
 * Groups two enums of integer codes, one for the kind of thing sold (goods, work, service,
 * payment) and one for the payment method from full prepayment to credit payment; each constant
 * exposes its code through getValue.
 */
package ru.torteza.hardware.kkm.utils;

@Deprecated
public class Fz54 {

    /**
     * The codes are not contiguous: 2 and 5 to 9 have no constant.
     */
    public static enum SubjectType{
        Good(1),
        Work(3),
        Service(4),
        Payment(10);

        private int value;

        private SubjectType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static enum PaymentMethod{
        FullPrepayment(1),
        HalfPrepayment(2),
        PrepaidExpense(3),
        FullPayment(4),
        HalfPayment(5),
        TransferOnCredit(6),
        CreditPayment(7);

        private int value;

        private PaymentMethod(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

}
