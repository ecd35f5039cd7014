/*
 * Describes cash taken in for a payment: a total in kopecks, the list of CashBoxItemDto entries
 * recorded by cash devices, and an optional cashback card issued as change. The constructor checks
 * the first two values and then stores all three as given; getters expose them for Gson and the
 * OpenAPI schema.
 */
package pro.obvarel.model2.sale.payment.cash;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.PositiveOrZero;

import pro.obvarel.util2.Preconditions;
import pro.obvarel.model2.cash.CashBoxItemDto;

import proguard.annotation.Keep;

@Schema(description = "Устройства с наличностью")
@Keep
public class CashIncomeDto {
    /**
     * The amount is in kopecks, so the example 119500 stands for 1195 roubles 00 kopecks.
     */
    @Schema(
            description = "Оплата наличкой в копейках",
            example = "119500",
            requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("cashSum")
    @PositiveOrZero
    private final long cashSum;

    @Schema(
            description = "Массив принятой наличности устройствами",
            requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("items")
    @NotEmpty
    private final List<@Valid CashBoxItemDto> items;

    /**
     * Unlike the other two fields, this one has no required mode or not-null rule.
     */
    @Schema(description = "Выданная карта сдачи")
    @SerializedName("issuedCashbackCard")
    @Valid
    private final CashbackCardDto issuedCashbackCard;

    public CashIncomeDto(@PositiveOrZero long cashSum,
                         @NotEmpty List<CashBoxItemDto> items,
                         @Valid CashbackCardDto issuedCashbackCard) {
        Preconditions.requireNonNegative(cashSum, "cashSum");
        Preconditions.requireNotNull(items, "items");
        this.cashSum = cashSum;
        // The list reference is kept as passed, not copied, so later changes to the caller's list
        // show through getItems.
        this.items = items;
        this.issuedCashbackCard = issuedCashbackCard;
    }

    public long getCashSum() {
        return cashSum;
    }

    public List<@Valid CashBoxItemDto> getItems() {
        return items;
    }

    public CashbackCardDto getIssuedCashbackCard() {
        return  issuedCashbackCard;
    }

    @Override
    public String toString() {
        return "CashIncomeDto(" +
                "cashSum=" + getCashSum() +
                ", items=" + getItems() +
                ", issuedCashbackCard=" + getIssuedCashbackCard() +
                ')';
    }
}
