/*
 * Holds a paid storage profile: a name, three integer setting codes and a flag for access during
 * storage, mapped from JSON by Gson. The class has no getters, so other code sees its values only
 * through toString.
 */
package pro.obvarel.model.point.postamat.storageprofile;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import static io.swagger.v3.oas.annotations.media.Schema.RequiredMode.REQUIRED;

public class PaidStorageProfile {
    @Schema(description = "Наименование", requiredMode = REQUIRED, example = "Общий профиль")
    @SerializedName("name") private String name;

    /**
     * These integer codes are limited by allowableValues only in the schema. A value outside 0 to
     * 2, such as 3, is kept as it is, since this class has no validate method, unlike
     * PostamatDoor.
     */
    @Schema(description = "Тип оплаты:\n0 - Полная оплата;\n1 - Оплата минимальной суммы;\n2 - Оплата в момент забора вещей;",
            requiredMode = REQUIRED, example = "1", allowableValues = "0,1,2")
    @SerializedName("paymentType") private int paymentType;

    @Schema(description = "Настройка необходимости телефона:\n0 - Не спрашивать;\n1 - Опционально;\n2 - Требуется;",
            requiredMode = REQUIRED, example = "0", allowableValues = "0,1,2")
    @SerializedName("phoneNeed") private int phoneNeed;

    /**
     * This code allows only 0 and 1, one value fewer than paymentType and phoneNeed.
     */
    @Schema(description = "Способ получения кода доступа:\n0 - По смс;\n1 - Печать кода получения на термопринтере;",
            requiredMode = REQUIRED, example = "1", allowableValues = "0,1")
    @SerializedName("pinCodeGetType") private int pinCodeGetType;

    /**
     * A missing key leaves the field false, which under the schema's meaning reads as no access to
     * items during storage.
     */
    @Schema(description = "Доступ к вещам во время хранения",
            requiredMode = REQUIRED, example = "true")
    @SerializedName("accessDuringStorage") private boolean accessDuringStorage;

    @Override
    public String toString() {
        return "PaidStorageProfileDto{" +
                "name='" + name + '\'' +
                ", paymentType=" + paymentType +
                ", phoneNeed=" + phoneNeed +
                ", pinCodeGetType=" + pinCodeGetType +
                ", accessDuringStorage=" + accessDuringStorage +
                '}';
    }
}
