/*
 * Pairs a loyalty balance with a flag saying whether it may be spent; a LoyaltyCardDto of type
 * Bonus carries one of these as its bonus field.
 */
package pro.obvarel.model2.sale.loyalty;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import proguard.annotation.Keep;

@Schema(description = "Баланс бонусной системы")
@Keep
public class LoyaltyBonusDto {

    @Schema(description = "Баланс бонусной системы")
    @SerializedName("balance")
    private final LoyaltyBalanceDto balance;
    @Schema(description = "Можно ли использовать такой баланс", requiredMode = Schema.RequiredMode.REQUIRED, example = "true", allowableValues = "true,false")
    @SerializedName("canUse")
    private boolean canUse;

    public LoyaltyBonusDto(LoyaltyBalanceDto balance, boolean canUse) {
        this.balance = balance;
        this.canUse = canUse;
    }

    public LoyaltyBalanceDto getBalance() {
        return balance;
    }

    public boolean isCanUse() {
        return canUse;
    }

    @Override
    public String toString() {
        return "LoyaltyBonusDto(balance=" + this.getBalance() + ", canUse=" + this.isCanUse() + ")";
    }
}
