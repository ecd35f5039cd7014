/*
 * Carries a request to check the form data of an external payment instrument for a given profile;
 * both fields are final and set once in the constructor.
 */
package pro.obvarel.model2.sale.payment.ext.api;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import pro.obvarel.util2.Preconditions;
import pro.obvarel.model2.data.DataMoleculeDto;

import proguard.annotation.Keep;

@Schema(description = "Запрос проверки данных внешнего платежного средства")
@Keep
public class ExtPaymentValidateRequestDto {

    @Schema(description = "Идентификатор профиля внешнего платежного средства", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("profileId")
    private final int profileId;

    @Schema(description = "Форма для валидации", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("form")
    private final DataMoleculeDto form;

    /**
     * profileId goes to requirePositive and form to requireNotNull before either field is
     * assigned, so the values are checked before the object holds them.
     */
    public ExtPaymentValidateRequestDto(int profileId, DataMoleculeDto form) {
        Preconditions.requirePositive(profileId, "profileId");
        Preconditions.requireNotNull(form, "form");

        this.profileId = profileId;
        this.form = form;
    }

    public int getProfileId() {
        return this.profileId;
    }

    public DataMoleculeDto getForm() {
        return this.form;
    }

    @Override
    public String toString() {
        return "ExtPaymentValidateRequestDto(profileId=" + this.getProfileId() + ", form=" + this.getForm() + ")";
    }
}
