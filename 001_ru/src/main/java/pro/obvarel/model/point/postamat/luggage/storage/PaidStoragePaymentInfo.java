/*
 * Holds the payment for luggage storage: the number of hours paid for and the cart, on top of the
 * card and cash details kept by PaymentDto. The constructor passes fixed literals and nulls for
 * most of the base constructor's arguments, then checks hours.
 */
package pro.obvarel.model.point.postamat.luggage.storage;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import pro.obvarel.util2.Preconditions;
import pro.obvarel.model2.sale.cart.CartDto;
import pro.obvarel.model2.sale.payment.PaymentDto;

import ru.ralriro.model.hardware.CardPaymentResult;

@Schema(description = "Информация о платеже и товарах для камеры хранения")
public class PaidStoragePaymentInfo extends PaymentDto {
    @Schema(description = "Кол-во часов хранения", example = "6", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("hours")
    private final int hours;

    /**
     * hidden=true removes cart from the generated API docs, but Gson still writes it under the key
     * cart.
     */
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED, hidden = true)
    @SerializedName("cart")
    private final CartDto cart;

    public PaidStoragePaymentInfo(
            long customerCardId,
            long cashTransactionId,
            CartDto cart,
            CardPaymentResult result,
            int hours
    ) {
        // Java requires the super call to come first, so the base object is built before hours is
        // checked.
        super(0, customerCardId, cashTransactionId, null, 1, null, result, null, null, null);

        Preconditions.requirePositive(hours, "hours");

        this.hours = hours;
        this.cart = cart;
    }

    @Override
    public String toString() {
        return "LuggagePaymentInfoDto{" +
                "hours=" +
                hours +
                ", cart=" +
                cart +
                '}';
    }
}
