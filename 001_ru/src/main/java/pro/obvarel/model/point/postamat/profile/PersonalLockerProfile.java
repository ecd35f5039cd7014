/*
 * Holds one setting of a personal-cell profile: whether cells may be opened by PIN code, read from
 * the JSON key "accessByPinCode".
 */
package pro.obvarel.model.point.postamat.profile;

/**
 * Профиль персональных ячеек
 */
@io.swagger.v3.oas.annotations.media.Schema(description = "Профиль персональных ячеек")
public class PersonalLockerProfile {
    @io.swagger.v3.oas.annotations.media.Schema(description = "Возможность доступа по пин-коду", requiredMode = io.swagger.v3.oas.annotations.media.Schema.RequiredMode.REQUIRED, example = "true")
    @com.google.gson.annotations.SerializedName("accessByPinCode")
    private boolean accessByPinCode;

    public PersonalLockerProfile() {
    }

    @Override
    public String toString() {
        return "PersonalLockerProfileDto{" +
                "accessByPinCode=" + accessByPinCode +
                '}';
    }
}
