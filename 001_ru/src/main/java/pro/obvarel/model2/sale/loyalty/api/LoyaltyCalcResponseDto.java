/*
 * Holds the result of a loyalty cart calculation: a calculation id, the recalculated cart, the
 * card balance after the calculation and the number of bonuses written off. Fields are final, set
 * once by the constructor and read through Lombok getters.
 */
package pro.obvarel.model2.sale.loyalty.api;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Getter;
import lombok.ToString;

import pro.obvarel.model2.sale.cart.CartDto;
import pro.obvarel.model2.sale.loyalty.LoyaltyBalanceDto;
import pro.obvarel.util2.Preconditions;

import proguard.annotation.Keep;

@Getter
@Schema(description = "Ответ подсчёта корзины лояльности")
@ToString
@Keep
public class LoyaltyCalcResponseDto {
    @Schema(description = "Идентификатор расчета лояльности в системе obvarel", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("txnId")
    private final long txnId;

    @Schema(description = "Пересчитанная корзина", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("cart")
    private final CartDto cart;

    @Schema(description = "Остаток на карте после расчета корзины", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("balance")
    private final LoyaltyBalanceDto balance;

    @Schema(description = "Списанное кол-во бонусов")
    @SerializedName("sumBonus")
    private final Long sumBonus;

    /**
     * cart and balance are checked with Preconditions.requireNotNull; txnId is taken as is, and
     * sumBonus may be null since it is a boxed Long not marked required.
     */
    public LoyaltyCalcResponseDto(long txnId, CartDto cart, LoyaltyBalanceDto balance, Long sumBonus) {
        Preconditions.requireNotNull(cart, "cart");
        Preconditions.requireNotNull(balance, "balance");
        this.txnId = txnId;
        this.cart = cart;
        this.balance = balance;
        this.sumBonus = sumBonus;
    }
}
