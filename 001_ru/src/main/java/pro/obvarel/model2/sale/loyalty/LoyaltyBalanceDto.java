/*
 * Carries a loyalty balance for Gson serialization: bonus units as a double and an optional kopeck
 * equivalent, which the schema examples show as 65.50 and 6550; nothing here converts one into the
 * other.
 */
package pro.obvarel.model2.sale.loyalty;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import proguard.annotation.Keep;

@Schema(description = "Баланс лояльности")
@Keep
public class LoyaltyBalanceDto {

    @Schema(description = "Баланс в бонусах", example = "65.50", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("balance")
    private double balance;
    @Schema(description = "Баланс в копейках (эквивалент)", example = "6550")
    @SerializedName("sum")
    private Long sum;

    public LoyaltyBalanceDto(double balance, Long sum) {
        this.balance = balance;
        this.sum = sum;
    }

    public double getBalance() {
        return balance;
    }

    public Long getSum() {
        return sum;
    }

    @Override
    public String toString() {
        return "LoyaltyBalanceDto(balance=" + this.getBalance() + ", sum=" + this.getSum() + ")";
    }
}
