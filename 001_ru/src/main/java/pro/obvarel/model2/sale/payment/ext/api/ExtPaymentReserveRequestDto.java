/*
 * Carries the data for a request to reserve money against an external payment instrument. It holds
 * the instrument, the remaining amount still to pay, the amount to write off and an optional cart.
 * Every field is final, so an instance is set once in a constructor and then only read through
 * getters. Gson maps the fields to JSON by their @SerializedName keys, and the Schema annotations
 * describe the same fields for the OpenAPI contract.
 */
package pro.obvarel.model2.sale.payment.ext.api;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import pro.obvarel.model2.sale.cart.CartDto;
import pro.obvarel.model2.sale.payment.ext.ExtPaymentInstrumentDto;

import proguard.annotation.Keep;

@Schema(description = "Запрос на резервирование средств по платежному средству")
@Keep
public class ExtPaymentReserveRequestDto {

    @Schema(description = "Форма для валидации", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("extPaymentInstrument")
    private final ExtPaymentInstrumentDto extPaymentInstrument;

    @Schema(description = "Оставшаяся сумма оплаты. Сумма корзины за минусом скидок и других оплат", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("sumPayment")
    private final long sumPayment;

    @Schema(description = "Сумма списания", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("sumWriteOff")
    private final long sumWriteOff;

    @Schema(description = "Корзина товаров", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("cart")
    private final CartDto cart;

    /**
     * Shorter form for callers without a cart. It delegates to the full constructor with a null
     * cart.
     */
    public ExtPaymentReserveRequestDto(
            ExtPaymentInstrumentDto extPaymentInstrument,
            long sumPayment,
            long sumWriteOff
    ) {
        this(extPaymentInstrument, sumPayment, sumWriteOff, null);
    }

    /**
     * Stores the values as given with no checks. A null instrument, a null cart, or any long sum
     * (zero and negative included) is accepted.
     */
    public ExtPaymentReserveRequestDto(
            ExtPaymentInstrumentDto extPaymentInstrument,
            long sumPayment,
            long sumWriteOff,
            CartDto cart
    ) {
        this.extPaymentInstrument = extPaymentInstrument;
        this.sumPayment = sumPayment;
        this.sumWriteOff = sumWriteOff;
        this.cart = cart;
    }

    public ExtPaymentInstrumentDto getExtPaymentInstrument() {
        return this.extPaymentInstrument;
    }

    public long getSumPayment() {
        return this.sumPayment;
    }

    public long getSumWriteOff() {
        return this.sumWriteOff;
    }

    public CartDto getCart() {
        return this.cart;
    }

    @Override
    public String toString() {
        // Nested objects print through their own toString, and a null cart appears as the text
        // null.
        return "ExtPaymentReserveRequestDto(extPaymentInstrument=" + this.getExtPaymentInstrument() + ", sumPayment=" + this.getSumPayment() + ", sumWriteOff=" + this.getSumWriteOff() + ", cart=" + this.getCart() + ")";

    }

}
