/*
 * Describes how use of a loyalty account is authorized: a static or dynamic password, together
 * with the input field the user types it into. The constructor requires both values, but the class
 * has no validate(), so objects Gson parses from JSON carry no check of their own.
 */
package pro.obvarel.model2.sale.loyalty;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import pro.obvarel.model2.inputs.InputField;
import pro.obvarel.util2.Preconditions;

import proguard.annotation.Keep;

@Schema(description = "Авторизация использование счёта лояльности")
@Keep
public class LoyaltyProtectionDto {

    @Schema(description = """
            Тип авторизации:
            StaticPassword - Постоянный пароль пользователя
            DynamicPassword - Динамический пароль пользователя
            """, requiredMode = Schema.RequiredMode.REQUIRED, allowableValues = "StaticPassword,DynamicPassword")
    @SerializedName("authType")
    private final AuthType authType;
    @Schema(description = "Поле ввода (обязательно для типов StaticPassword и DynamicPassword)", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("inputField")
    private final InputField inputField;

    public LoyaltyProtectionDto(AuthType authType, InputField inputField) {
        Preconditions.requireNotNull(authType, "authType");
        Preconditions.requireNotNull(inputField, "inputField");
        this.authType = authType;
        this.inputField = inputField;
    }

    public AuthType getAuthType() {
        return authType;
    }

    public InputField getInputField() {
        return inputField;
    }

    @Override
    public String toString() {
        return "LoyaltyProtectionDto(authType=" + this.getAuthType() + ", inputField=" + this.getInputField() + ")";
    }

    @Keep
    public enum AuthType {
        @SerializedName("StaticPassword")
        StaticPassword,
        @SerializedName("DynamicPassword")
        DynamicPassword,
        /**
         * The lone semicolon ends the constant list and changes nothing at runtime.
         */
        ;
    }
}
