/*
 * Wraps the one payment that was cancelled so it can be returned as a JSON object under the key
 * payment, with Swagger schema text for the API description.
 */
package pro.obvarel.model.sale;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import pro.obvarel.util2.Preconditions;
import pro.obvarel.model2.sale.payment.PaymentDto;

import proguard.annotation.Keep;

@Schema(description = "Информация об отменённым платежом")
@Keep
public class CancelPaymentDto {
    @Schema(description = "Платёж который отменили", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("payment")
    private final PaymentDto payment;

    /**
     * The payment goes through Preconditions.requireNotNull before the field is set, so if that
     * check throws, no instance exists with an unset payment.
     */
    public CancelPaymentDto(PaymentDto payment) {
        Preconditions.requireNotNull(payment,"payment" );

        this.payment = payment;
    }

    public PaymentDto getPayment() {
        return payment;
    }

    @Override
    public String toString() {
        return "CancelPaymentDto{" +
                "payment=" + payment +
                '}';
    }
}
