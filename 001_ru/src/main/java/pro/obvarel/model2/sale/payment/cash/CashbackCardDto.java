/*
 * Holds a cashback card given out as change: a PIN code limited to 16 characters and a Sum amount.
 * CashIncomeDto refers to it as the issued card.
 */
package pro.obvarel.model2.sale.payment.cash;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import pro.obvarel.util2.Preconditions;

import proguard.annotation.Keep;

import ru.ralriro.currency.Sum;

@Schema(description = "Карта сдачи")
@Keep
public class CashbackCardDto {
    @SerializedName("pinCode")
    @NotBlank @Size(max = 16)
    @Schema(
        description = "Пин код выданной карты сдачи",
        example = "ASD123",
        requiredMode = Schema.RequiredMode.REQUIRED)
    private final String pinCode;

    @SerializedName("sum")
    @NotNull
    @Schema(
            description = "Сумма выданной карты сдачи",
            requiredMode = Schema.RequiredMode.REQUIRED)
    private final Sum sum;

    public CashbackCardDto(@NotBlank @Size(max = 16) String pinCode,
                           @NotNull Sum sum) {
        Preconditions.requireMaxLength(pinCode, 16, "pinCode");
        Preconditions.requireNotNull(sum, "sum");
        this.pinCode = pinCode;
        this.sum = sum;
    }

    public String getPinCode() {
        return pinCode;
    }

    public Sum getSum() {
        return sum;
    }

    @Override
    public String toString() {
        // The PIN code is printed as it is, alongside the sum's own toString.
        return "CashbackCardDto(" +
                "pinCode=" + getPinCode() +
                ", sum=" + getSum() +
                ')';
    }
}
