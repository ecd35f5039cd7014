/*
 * Wraps the form sent for a loyalty system check: a single DataMoleculeDto under the JSON key
 * form.
 */
package pro.obvarel.model2.sale.loyalty.api;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Getter;
import lombok.ToString;

import pro.obvarel.model2.data.DataMoleculeDto;
import pro.obvarel.util2.Preconditions;

import proguard.annotation.Keep;

@Getter
@Schema(description = "Запрос проверки системы лояльности")
@ToString
@Keep
public class LoyaltyValidateRequestDto {
    @Schema(description = "Форма для валидации", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("form")
    private final DataMoleculeDto form;

    /**
     * The form, the only field, is checked with Preconditions.requireNotNull before it is stored.
     */
    public LoyaltyValidateRequestDto(DataMoleculeDto form) {
        Preconditions.requireNotNull(form, "form");
        this.form = form;
    }
}
