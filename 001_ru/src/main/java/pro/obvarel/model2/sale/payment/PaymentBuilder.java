/*
 * Assembles a PaymentDto step by step. The chosen constructor fixes the payment type and its
 * matching payment part, the chained setters add the pre- and post-payment sums and external
 * operations, and build() hands everything to PaymentDto's constructor, which runs the final
 * checks. Setters may be called in any order before build(), and build() can be called more than
 * once, giving a new object each time.
 */
package pro.obvarel.model2.sale.payment;

import pro.obvarel.model2.sale.payment.cash.AcceptedCashbackCardDto;
import pro.obvarel.model2.sale.payment.cash.CashIncomeDto;
import pro.obvarel.model2.sale.payment.ext.ExtPaymentOperationsDto;
import pro.obvarel.model2.sale.payment.sbp.SbpPaymentDto;

import ru.ralriro.model.hardware.CardPaymentResult;

public class PaymentBuilder {
    /**
     * The constructor fixes this: OTHER for the no-argument form, otherwise SBP, BANK_CARD or CASH
     * to match the part passed in. That is why PaymentDto's null check for the matching part
     * always passes for objects built here.
     */
    private final int type;
    private SbpPaymentDto sbpPayment;
    private CardPaymentResult cardPayment;
    private CashIncomeDto cashIncome;
    private long prePaymentSum;
    private long postPaymentSum;
    private String receiptRecipient;
    private AcceptedCashbackCardDto acceptedCashbackCard;
    private ExtPaymentOperationsDto extPaymentOperations;
    /**
     * Defaults to a printed receipt, one of the two values PaymentDto's receipt-type check is
     * given.
     */
    private int receiptType = PaymentDto.ReceiptType.PRINTED;

    public PaymentBuilder() {
        type = PaymentDto.Type.OTHER;
    }

    public PaymentBuilder(SbpPaymentDto sbpPayment) {
        if (sbpPayment == null) {
            throw new IllegalArgumentException("SbpPaymentDto is null");
        }
        this.type = PaymentDto.Type.SBP;
        this.sbpPayment = sbpPayment;
    }

    public PaymentBuilder(CardPaymentResult cardPayment) {
        if (cardPayment == null) {
            throw new IllegalArgumentException("CardPaymentResult is null");
        }
        this.type = PaymentDto.Type.BANK_CARD;
        this.cardPayment = cardPayment;
    }

    public PaymentBuilder(CashIncomeDto cashIncome) {
        if (cashIncome == null) {
            throw new IllegalArgumentException("CashIncomeDto is null");
        }
        this.type = PaymentDto.Type.CASH;
        this.cashIncome = cashIncome;
    }

    public PaymentBuilder setPrePaymentSum(long prePaymentSum) {
        // Zero is allowed, and it is also the value build() uses when this setter is never called.
        if (prePaymentSum < 0) {
            throw new IllegalArgumentException("Wrong sum: " + prePaymentSum);
        }
        this.prePaymentSum = prePaymentSum;
        return this;
    }

    public PaymentBuilder setPostPaymentSum(long postPaymentSum) {
        if (postPaymentSum < 0) {
            throw new IllegalArgumentException("Wrong sum: " + postPaymentSum);
        }
        this.postPaymentSum = postPaymentSum;
        return this;
    }

    public PaymentBuilder setExtPaymentOperations(ExtPaymentOperationsDto extPaymentOperations) {
        // Only a non-null earlier value blocks the call. Setting null first and then an object
        // succeeds, while setting two objects throws on the second.
        if (this.extPaymentOperations != null) {
            throw new IllegalArgumentException("ExtPaymentOperationsDto already exist");
        }
        this.extPaymentOperations = extPaymentOperations;
        return this;
    }

    public PaymentDto build() {
        return new PaymentDto(
                type,
                prePaymentSum,
                postPaymentSum,
                receiptRecipient,
                receiptType,
                acceptedCashbackCard,
                cardPayment,
                sbpPayment,
                cashIncome, extPaymentOperations
        );
    }
}
