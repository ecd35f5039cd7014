/*
 * Requests a verification step before loyalty use, such as checking an SMS write-off code, and
 * identifies only the loyalty card involved.
 */
package pro.obvarel.model2.sale.loyalty.api;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Getter;
import lombok.ToString;

import pro.obvarel.model2.sale.loyalty.LoyaltyCardDto;
import pro.obvarel.util2.Preconditions;

import proguard.annotation.Keep;

@Getter
@Schema(description = "Запрос на использование лояльности (проверка кода списания по смс и т.д.)")
@ToString
@Keep
public class LoyaltyVerificationCodeRequestDto {
    @Schema(description = "Карта лояльности", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("loyaltyCard")
    private final LoyaltyCardDto loyaltyCard;

    /**
     * The card is checked with Preconditions.requireNotNull and stored; there is no field for the
     * code itself.
     */
    public LoyaltyVerificationCodeRequestDto(LoyaltyCardDto loyaltyCard) {
        Preconditions.requireNotNull(loyaltyCard, "loyaltyCard");
        this.loyaltyCard = loyaltyCard;
    }
}
