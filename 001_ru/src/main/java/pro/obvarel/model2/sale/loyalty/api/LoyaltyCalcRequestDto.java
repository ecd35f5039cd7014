/*
 * Carries the input for a loyalty cart calculation: the cart, the loyalty card, an optional
 * password and an optional bonus write-off amount. Each field is final and set once by the
 * constructor, and Gson maps it to the JSON key named in its SerializedName.
 */
package pro.obvarel.model2.sale.loyalty.api;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Getter;
import lombok.ToString;

import pro.obvarel.model2.sale.cart.CartDto;
import pro.obvarel.model2.sale.loyalty.LoyaltyCardDto;
import pro.obvarel.util2.Preconditions;

import proguard.annotation.Keep;

@Getter
@Schema(description = "Запрос подсчёта корзины лояльности")
@ToString
@Keep
public class LoyaltyCalcRequestDto {
    @Schema(description = "Корзина товаров", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("cart")
    private final CartDto cart;

    @Schema(description = "Карта лояльности", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("loyaltyCard")
    private final LoyaltyCardDto loyaltyCard;

    @Schema(description = "Пароль при подсчёте корзины лояльности", example = "admin1234")
    @SerializedName("password")
    private final String password;

    /**
     * Boxed Long so that null can stand for the maximum possible write-off, as the schema says; 0
     * is a separate value.
     */
    @Schema(description = "Сумма используемых бонусов (NULL = максимально возможное)")
    @SerializedName("writeOff")
    private final Long writeOff;

    /**
     * Only cart and loyaltyCard are checked with Preconditions.requireNotNull; password and
     * writeOff are stored as given, so either may be null.
     */
    public LoyaltyCalcRequestDto(CartDto cart, LoyaltyCardDto loyaltyCard, String password, Long writeOff) {
        Preconditions.requireNotNull(cart, "cart");
        Preconditions.requireNotNull(loyaltyCard, "loyaltyCard");
        this.cart = cart;
        this.loyaltyCard = loyaltyCard;
        this.password = password;
        this.writeOff = writeOff;
    }
}
