/*
 * Describes how a sale is paid: the payment type, prepaid and remaining sums in kopecks, receipt
 * options, and the optional card, SBP, cash and external payment results, serialised by Gson under
 * the @SerializedName keys. The constructor runs every check before assigning anything, so an
 * instance exists only if its type is one of the Type constants and carries the part that type
 * demands. Read-only helpers then add up the cashless and cash amounts and decide whether
 * fiscalization can be skipped for a given external amount.
 */
package pro.obvarel.model2.sale.payment;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.PositiveOrZero;
import javax.validation.constraints.Size;

import pro.obvarel.util2.Preconditions;
import pro.obvarel.model2.sale.payment.cash.AcceptedCashbackCardDto;
import pro.obvarel.model2.sale.payment.cash.CashIncomeDto;
import pro.obvarel.model2.sale.payment.ext.ExtPaymentOperationsDto;
import pro.obvarel.model2.sale.payment.sbp.SbpPaymentDto;

import proguard.annotation.Keep;

import ru.ralriro.model.hardware.CardPaymentResult;

@Schema(description = "Информация о платеже")
@Keep
public class PaymentDto {

    /**
     * {@link PaymentDto#type} \ {@link PaymentBuilder#PaymentBuilder(CardPaymentResult)} \ {@link PaymentBuilder#PaymentBuilder(SbpPaymentDto)}
     * <p>
     * {@link PaymentDto#prePaymentSum} \ {@link PaymentBuilder#setPrePaymentSum(long)}
     * <p>
     * {@link PaymentDto#postPaymentSum} \ {@link PaymentBuilder#setPostPaymentSum(long)}
     * <p>
     * {@link PaymentDto#sbpPayment} \ {@link PaymentBuilder#PaymentBuilder(SbpPaymentDto)}
     * <p>
     * {@link PaymentDto#cardPayment} \ {@link PaymentBuilder#PaymentBuilder(CardPaymentResult)}
     */

    @Schema(description = "Тип платежа:\n" +
            "0 - банковская карта,\n" +
            "1 - СБП,\n" +
            "2 - СБЕР биометрия,\n" +
            "3 - наличность," +
            "100 - другой способ оплаты", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("type")
    private final int type;

    /**
     * Amount in kopecks; the example 120000 equals 1200.00 rubles.
     */
    @Schema(description = "Предоплата в копейках", example = "120000", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("prePaymentSum")
    @PositiveOrZero
    private final long prePaymentSum;

    @Schema(description = "Оставшаяся часть суммы в копейках", example = "500", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("postPaymentSum")
    @PositiveOrZero
    private final long postPaymentSum;

    @Schema(description = "Получатель электронного чека (e-mail или номер телефона)", allowableValues = "e-mail, phone", example = "admin@vendor.example")
    @SerializedName("receiptRecipient")
    @Size(min = 3, max = 190)
    private final String receiptRecipient;

    @Schema(description = "Тип чека:\n" +
            "0 - Бумажный;\n" +
            "1 - Электронный.", example = "1", requiredMode = Schema.RequiredMode.REQUIRED, allowableValues = "0,1")
    @SerializedName("receiptType")
    private final int receiptType;

    @Schema(description = "Принятая карта сдачи")
    @SerializedName("acceptedCashbackCard")
    @Valid
    private final AcceptedCashbackCardDto acceptedCashbackCard;

    @SerializedName("sbpPayment")
    @Schema(description = "Оплата через систему быстрых платежей (при наличии)")
    @Valid
    private final SbpPaymentDto sbpPayment;

    @Schema(description = "Результат оплаты картой (при наличии)")
    @SerializedName("cardPayment")
    @Valid
    private final CardPaymentResult cardPayment;

    @Schema(description = "Результат оплаты наличкой (при наличии)")
    @SerializedName("cashIncome")
    @Valid
    private final CashIncomeDto cashIncome;

    @Schema(description = "Результат оплаты через платёжные инструменты (при наличии)")
    @SerializedName("externalPayments")
    @Valid
    private final ExtPaymentOperationsDto extPaymentOperations;

    public PaymentDto(int type,
                      @PositiveOrZero long prePaymentSum,
                      @PositiveOrZero long postPaymentSum,
                      @Size(min = 3, max = 190) String receiptRecipient,
                      int receiptType,
                      @Valid AcceptedCashbackCardDto acceptedCashbackCard,
                      @Valid CardPaymentResult cardPayment,
                      @Valid SbpPaymentDto sbpPayment,
                      @Valid CashIncomeDto cashIncome,
                      @Valid ExtPaymentOperationsDto extPaymentOperations
    ) {
        Preconditions.requireNonNegative(prePaymentSum, "prePaymentSum");
        Preconditions.requireNonNegative(postPaymentSum, "postPaymentSum");
        if (receiptRecipient != null) {
            Preconditions.requireMaxLength(receiptRecipient, 190, "receiptRecipient");
        }
        // Whatever the range check lets through, the List.of test below admits only the five Type
        // constants. A value such as 50 is rejected at the latest by the else branch. contains
        // autoboxes type to Integer and compares with equals, so the int constants match.
        Preconditions.requireInRange(type, 0, 100, "type");
        if (List.of(Type.BANK_CARD, Type.CASH, Type.SBER_BIO, Type.OTHER, Type.SBP).contains(type)) {
            // Only BANK_CARD, SBP and CASH demand their matching part. SBER_BIO and OTHER pass
            // with every part null, and a part that does not match the type, such as cashIncome on
            // a BANK_CARD payment, is accepted too.
            if (type == Type.BANK_CARD && cardPayment == null) {
                throw new IllegalArgumentException("Type is BANK_CARD, but field 'cardPayment' is null");
            }
            if (type == Type.SBP && sbpPayment == null) {
                throw new IllegalArgumentException("Type is SBP, but field 'sbpPayment' is null");
            }
            if (type == Type.CASH && cashIncome == null) {
                throw new IllegalArgumentException("Type is CASH, but field 'cashIncome' is null");
            }
        } else {
            throw new IllegalArgumentException("Field 'type' must be in [0,1,2,3,100]");
        }
        Preconditions.requireOneOf(receiptType, "receiptType", ReceiptType.PRINTED, ReceiptType.ELECTRONIC);
        // Fields are assigned only after every check has passed, so a failing argument throws
        // before any state is stored.
        this.prePaymentSum = prePaymentSum;
        this.postPaymentSum = postPaymentSum;
        this.receiptRecipient = receiptRecipient;
        this.receiptType = receiptType;
        this.cardPayment = cardPayment;
        this.cashIncome = cashIncome;
        this.sbpPayment = sbpPayment;
        this.type = type;
        this.acceptedCashbackCard = acceptedCashbackCard;
        this.extPaymentOperations = extPaymentOperations;
    }

    /**
     * Adds the card payment's value and the SBP operation's sum, counting an absent part as 0. For
     * example, a 100000 card payment and a 20000 SBP payment give 120000. Cash and external
     * operations are not counted here.
     */
    @Schema(hidden = true)
    public long getCashlessSum() {
        long sum = 0L;
        if (cardPayment != null) {
            sum += cardPayment.getPaymentSum().getValue();
        }
        if (sbpPayment != null) {
            sum += sbpPayment.getSbpOperation().getSum();
        }
        return sum;
    }

    /**
     * Returns the cash income's sum, or 0 when there is no cash part. The result is not compared
     * with prePaymentSum or postPaymentSum.
     */
    @Schema(hidden = true)
    public long getCashSum() {
        long sum = 0L;
        if (cashIncome != null) {
            sum += cashIncome.getCashSum();
        }
        return sum;
    }

    /**
     * Returns true only for a payment that carries no money of its own and whose external
     * operations total for type 5 equals the given amount. Carrying no money means both sums at or
     * below zero and no card, SBP, cash or cashback card. Example: external totals of 5000 give
     * true for type5Sum 5000 and false for 4999, and a null extPaymentOperations always gives
     * false.
     */
    @Schema(hidden = true)
    public boolean isSkipFiscalization(long type5Sum) {
        if (!(prePaymentSum <= 0 && postPaymentSum <= 0
                && cardPayment == null
                && sbpPayment == null
                && cashIncome == null
                && acceptedCashbackCard == null)) return false;
        return extPaymentOperations != null
                ? extPaymentOperations.getTotals().getType5Sum() == type5Sum
                : false;
    }

    public int getType() {
        return this.type;
    }

    public long getPrePaymentSum() {
        return this.prePaymentSum;
    }

    public long getPostPaymentSum() {
        return this.postPaymentSum;
    }

    public String getReceiptRecipient() {
        return this.receiptRecipient;
    }

    public int getReceiptType() {
        return this.receiptType;
    }

    public AcceptedCashbackCardDto getAcceptedCashbackCard() {
        return this.acceptedCashbackCard;
    }

    public SbpPaymentDto getSbpPayment() {
        return this.sbpPayment;
    }

    public CardPaymentResult getCardPayment() {
        return this.cardPayment;
    }

    public CashIncomeDto getCashIncome() {
        return this.cashIncome;
    }

    public ExtPaymentOperationsDto getExtPaymentOperations() {
        return extPaymentOperations;
    }

    @Override
    public String toString() {
        return "PaymentDto(type=" + this.getType() + ", prePaymentSum=" + this.getPrePaymentSum() + ", postPaymentSum=" + this.getPostPaymentSum() + ", receiptRecipient=" + this.getReceiptRecipient() + ", receiptType=" + this.getReceiptType() + ", acceptedCashbackCard=" + this.getAcceptedCashbackCard() + ", sbpPayment=" + this.getSbpPayment() + ", cardPayment=" + this.getCardPayment() + ", cashIncome=" + this.getCashIncome() + ", extPaymentOperations=" + this.getExtPaymentOperations() + ")";
    }

    /**
     * Holds the constants for receiptType; the private constructor stops instantiation.
     */
    @Keep
    public static final class ReceiptType {
        public static final int PRINTED = 0;
        public static final int ELECTRONIC = 1;

        private ReceiptType() {
        }
    }

    /**
     * Codes for the type field, matching the numbers in its schema description; the constructor
     * accepts no other value.
     */
    @Keep
    public static final class Type {
        public static final int BANK_CARD = 0;
        public static final int SBP = 1;
        public static final int SBER_BIO = 2;
        public static final int CASH = 3;
        public static final int OTHER = 100;

        private Type() {
        }
    }
}
