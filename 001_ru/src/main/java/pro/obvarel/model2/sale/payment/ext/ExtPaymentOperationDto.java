/*
 * Models one reservation made against an external payment instrument. It holds the instrument, a
 * payment type code from 0 to 5, where 0 marks a prepayment offset, the reserved sum, the internal
 * transaction id and an optional external transaction id. The constructor and validate() apply the
 * same four rules. The constructor uses the require* forms, and validate() uses the validate*
 * forms, which are declared to throw ObjectNotValidException. isPrepaymentSum and the TYPE_*
 * constants let ExtPaymentOperationsDto group sums by type.
 */
package pro.obvarel.model2.sale.payment.ext;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import pro.obvarel.util2.Preconditions;
import pro.obvarel.validation.json.ObjectNotValidException;
import pro.obvarel.validation.json.Validatable;

import proguard.annotation.Keep;

@Schema(description = "Операция резервирования")
@Keep
public class ExtPaymentOperationDto implements Validatable {
    @Schema(description = "Внешнее платежное средство", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("extPaymentInstrument")
    private final ExtPaymentInstrumentDto extPaymentInstrument;

    @Schema(description = "Тип платежного инструмента. 0 - зачет предоплата. " +
            "Остальное - тип платежного средства", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("paymentType")
    private final int paymentType;

    /**
     * The constructor requires a positive value, so a zero-sum reservation is rejected.
     */
    @Schema(description = "Сумма резерва", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("sum")
    private final long sum;

    @Schema(description = "Идентификатор операции резерва в системе Kassaro",
            requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("txnId")
    private final long txnId;

    @Schema(description = "Идентификатор операции резерва во внешней системе",
            requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @SerializedName("extTxnId")
    private final String extTxnId;

    public ExtPaymentOperationDto(ExtPaymentInstrumentDto extPaymentInstrument, int paymentType, long sum, long txnId, String extTxnId) {
        Preconditions.requireNotNull(extPaymentInstrument, "extPaymentInstrument");
        Preconditions.requirePositive(sum, "sum");
        Preconditions.requirePositive(txnId, "txnId");
        // ExtPaymentOperationsDto.getTotals sizes its array from these same bounds and indexes it
        // by paymentType. Changing the bounds here without changing Totals would break that
        // indexing.
        Preconditions.requireInRange(paymentType, TYPE_PREPAYMENT, TYPE_5, "paymentType");

        this.extPaymentInstrument = extPaymentInstrument;
        this.paymentType = paymentType;
        this.sum = sum;
        this.txnId = txnId;
        this.extTxnId = extTxnId;
    }

    @Schema(hidden = true)
    public boolean isPrepaymentSum() {
        return paymentType == TYPE_PREPAYMENT;
    }

    @Override
    public void validate() throws ObjectNotValidException {
        Preconditions.validateNotNull(extPaymentInstrument, "extPaymentInstrument");
        Preconditions.validatePositive(sum, "sum");
        Preconditions.validatePositive(txnId, "txnId");
        Preconditions.validateInRange(paymentType, TYPE_PREPAYMENT, TYPE_5, "paymentType");
    }

    public ExtPaymentInstrumentDto getExtPaymentInstrument() {
        return extPaymentInstrument;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public long getSum() {
        return sum;
    }

    public long getTxnId() {
        return txnId;
    }

    public String getExtTxnId() {
        return extTxnId;
    }

    @Override
    public String toString() {
        return "ExtPaymentOperationDto(" +
                "extPaymentInstrument=" + getExtPaymentInstrument() +
                ", paymentType=" + getPaymentType() +
                ", sum=" + getSum() +
                ", txnId=" + getTxnId() +
                ", extTxnId=" + getExtTxnId() +
                ')';
    }

    /**
     * The values are contiguous from 0 to 5 because they double as array indexes in
     * ExtPaymentOperationsDto.Totals. A new type past TYPE_5 would need the range checks and
     * Totals updated too.
     */
    public static final int TYPE_PREPAYMENT = 0;
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;
}
