/*
 * Describes an external payment instrument. It holds a positive profile id and the form the user
 * first filled in. It can also hold an optional external id, a balance that may be unknown, an
 * optional line of receipt text, and a flag that skips the write-off confirmation dialog. Two
 * constructors exist, and the shorter one feeds the longer with skipConfirm set to false. Getters
 * expose every value for JSON and the OpenAPI schema.
 */
package pro.obvarel.model2.sale.payment.ext;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import pro.obvarel.util2.Preconditions;
import pro.obvarel.model2.data.DataMoleculeDto;

import proguard.annotation.Keep;

@Schema(description = "Внешнее средство платежа")
@Keep
public class ExtPaymentInstrumentDto {
    @Schema(description = "Идентификатор профиля внешнего платежного средства",
            requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("profileId")
    private final int profileId;

    @SerializedName("form")
    @Schema(description = "Первоначальная форма, которую заполнял пользователь",
            requiredMode = Schema.RequiredMode.REQUIRED)
    private final DataMoleculeDto form;

    @Schema(description = "ID внешнего средства. Информационное поле",
            requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    private final String extInstrumentId;

    /**
     * The boxed Long lets null mean that the balance could not be requested, which is different
     * from a balance of 0.
     */
    @Schema(description = "Баланс платежного средства. Может быть Null если его невозможно запросить",
            requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    private final Long balance;

    @Schema(description = "Любая дополнительная строка информации для печати на чеке",
            requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    private final String info;

    @Schema(description = "Флаг отображения диалогово окна для подтверждения списания")
    @SerializedName("skipConfirm")
    private final boolean skipConfirm;

    /**
     * Callers that omit the flag get false, so the confirmation dialog stays in place by default.
     */
    public ExtPaymentInstrumentDto(int profileId, DataMoleculeDto form, String extInstrumentId, Long balance, String info) {
        this(profileId, form, extInstrumentId, balance, info, false);
    }

    /**
     * Only profileId, which must be positive, and form, which must be non-null, are checked.
     * extInstrumentId, balance and info are stored unchecked and may be null.
     */
    public ExtPaymentInstrumentDto(int profileId, DataMoleculeDto form, String extInstrumentId, Long balance, String info, boolean skipConfirm) {
        Preconditions.requirePositive(profileId, "profileId");
        Preconditions.requireNotNull(form, "form");
        this.profileId = profileId;
        this.form = form;
        this.extInstrumentId = extInstrumentId;
        this.balance = balance;
        this.info = info;
        this.skipConfirm = skipConfirm;
    }

    public int getProfileId() {
        return profileId;
    }

    public DataMoleculeDto getForm() {
        return form;
    }

    public String getExtInstrumentId() {
        return extInstrumentId;
    }

    public Long getBalance() {
        return balance;
    }

    public String getInfo() {
        return info;
    }

    public boolean isSkipConfirm() {
        return skipConfirm;
    }

    @Override
    public String toString() {
        return "ExtPaymentInstrumentDto(" +
                "profileId=" + getProfileId() +
                ", form=" + getForm() +
                ", extInstrumentId=" + getExtInstrumentId() +
                ", balance=" + getBalance() +
                ", info=" + getInfo() +
                ", skipConfirm=" + isSkipConfirm() +
                ')';
    }
}
