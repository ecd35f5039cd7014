/*
 * Carries the identifier of an accepted cashback card. Gson serializes it as the JSON field id,
 * and the Schema annotations describe it for the OpenAPI schema.
 */
package pro.obvarel.model2.sale.payment.cash;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.Positive;

import pro.obvarel.util2.Preconditions;

import proguard.annotation.Keep;

/**
 * Принятая карта сдачи.
 */
@Schema(description = "Принятая карта сдачи")
@Keep
public class AcceptedCashbackCardDto {
    @Schema(
            description = "Идентификатор принятой карты сдачи",
            example = "500100")
    @SerializedName("id")
    @Positive
    private final long id;

    public AcceptedCashbackCardDto(@Positive long id) {
        Preconditions.requirePositive(id, "id");
        this.id = id;
    }

    public long getId() {
        return id;
    }

    @Override
    public String toString() {
        return "AcceptedCashbackCardDto(" +
                "id=" + getId() +
                ')';
    }
}
