/*
 * Update-server profile that Gson reads from JSON under the names shown; it is tagged with the
 * updateProfile operation, and the Keep annotation stops ProGuard from removing or renaming it. It
 * holds the server address and credentials plus three timings: the delay before the first check,
 * in seconds, and two check periods, in minutes, one for normal runs and one after a failure. All
 * fields are only read through getters; no setter or constructor is declared, so values arrive
 * through deserialization.
 */
package pro.obvarel.model2.ref;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import pro.obvarel.annotation.Operation;

import proguard.annotation.Keep;

@Schema(description = "Профиль обновления")
@Operation(name = "updateProfile")
@Keep
public class UpdateProfileDto {

    @Schema(description = "Адрес сервера обновлений", requiredMode = Schema.RequiredMode.REQUIRED, example = "https://update.example/point")
    @SerializedName("url") private String url;

    @Schema(description = "Пользователь сервера обновлений", example = "point")
    @SerializedName("username") private String username;

    @Schema(description = "Пароль сервера обновлений", example = "secret")
    @SerializedName("password") private String password;

    /**
     * The unit is seconds here but minutes for the two periods below, so each timing needs its own
     * conversion.
     */
    @Schema(description = "Задержка первой проверки после старта, в секундах", requiredMode = Schema.RequiredMode.REQUIRED, example = "3")
    @SerializedName("firstCheck") private int firstCheck;

    @Schema(description = "Период проверки обновлений, в минутах", requiredMode = Schema.RequiredMode.REQUIRED, example = "60")
    @SerializedName("frequencyNormal") private int frequencyNormal;

    @Schema(description = "Период проверки обновлений после ошибки, в минутах", requiredMode = Schema.RequiredMode.REQUIRED, example = "10")
    @SerializedName("frequencyEmergency") private int frequencyEmergency;

    public String getUrl() {
        return this.url;
    }

    /**
     * The url with every trailing slash removed, so a path can be appended to it.
     */
    public String getUrlWithoutFinalSlash() {
        // url must be non-null, or endsWith throws NullPointerException; for example, "x/y//"
        // loops twice and returns "x/y".
        String result = url;
        while (result.endsWith("/")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    public String getUsername() {
        return this.username;
    }

    public String getPassword() {
        return this.password;
    }

    public int getFirstCheck() {
        return this.firstCheck;
    }

    public int getFrequencyNormal() {
        return this.frequencyNormal;
    }

    public int getFrequencyEmergency() {
        return this.frequencyEmergency;
    }

    @Override
    public String toString() {
        // The password is never printed.
        return "UpdateProfileDto(url=" + this.getUrl() + ", username=" + this.getUsername() + ", firstCheck=" + this.getFirstCheck()
                + ", frequencyNormal=" + this.getFrequencyNormal() + ", frequencyEmergency=" + this.getFrequencyEmergency() + ")";
    }
}
