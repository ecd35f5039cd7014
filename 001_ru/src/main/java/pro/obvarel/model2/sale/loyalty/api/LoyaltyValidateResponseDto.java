/*
 * Returns the result of a loyalty system check: the cards that may be used and an optional
 * protection setting that governs their use.
 */
package pro.obvarel.model2.sale.loyalty.api;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Getter;
import lombok.ToString;

import pro.obvarel.model2.sale.loyalty.LoyaltyCardDto;
import pro.obvarel.model2.sale.loyalty.LoyaltyProtectionDto;

import proguard.annotation.Keep;

@Getter
@Schema(description = "Ответ проверки системы лояльности")
@ToString
@Keep
public class LoyaltyValidateResponseDto {
    public LoyaltyValidateResponseDto(List<LoyaltyCardDto> cards, LoyaltyProtectionDto protection) {
        // Unlike the other types here, this constructor checks by hand and throws
        // IllegalArgumentException for a null card list; an empty list is accepted.
        if (cards == null) {
            throw new IllegalArgumentException("Cards is null");
        }
        this.cards = cards;
        // protection is not checked, so it may be null.
        this.protection = protection;
    }

    @Schema(description = "Доступный список карт по которым можно воспользоваться системой лояльности", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("cards")
    private final List<LoyaltyCardDto> cards;

    @Schema(description = "Система проверки карт лояльности для возможности их использования")
    @SerializedName("protection")
    private final LoyaltyProtectionDto protection;
}
