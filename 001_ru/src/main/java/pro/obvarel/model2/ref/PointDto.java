/*
 * Carries one point record with fourteen values: identity fields, flags, a UUID key, a type code
 * and nested address, GUI, language and business-day settings. The constructor stores every
 * argument as given, the getters return the fields unchanged, and toString prints them all. Gson
 * maps fields to JSON keys through @SerializedName, Swagger @Schema documents the API shape, and
 * ProGuard @Keep preserves the class for reflective use. No value is checked or derived anywhere
 * in the class.
 */
package pro.obvarel.model2.ref;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;
import java.util.UUID;

import pro.obvarel.annotation.Operation;
import pro.obvarel.model2.ref.ui.GuiSettingsDto;

import proguard.annotation.Keep;

@Schema(description = "Точка")
@Operation(name = "point")
@Keep
public class PointDto {
    @Schema(description = "Id точки", requiredMode = Schema.RequiredMode.REQUIRED, example = "2")
    @SerializedName("id") private final int id;

    @Schema(description = "Название точки", requiredMode = Schema.RequiredMode.REQUIRED, example = "ТЦ Волна")
    @SerializedName("name") private final String name;

    @Schema(description = "Код точки", requiredMode = Schema.RequiredMode.REQUIRED, example = "KA001")
    @SerializedName("code") private final String code;

    @SerializedName("dynamicKeyRequire")
    @Schema(description = "Признак необходимости генерации динамического ключа для авторизации на почтомате",
            example = "true",
            requiredMode = Schema.RequiredMode.REQUIRED)
    private final boolean dynamicKeyRequire;

    @SerializedName("temporaryBlocking")
    @Schema(description = "Признак временной блокировки точки", example = "true", requiredMode = Schema.RequiredMode.REQUIRED)
    private final boolean temporaryBlocking;

    @SerializedName("staticKey")
    @Schema(description = "Уникальный код", example = "1b07c6f9-a3dd-40b0-90c5-9bf89e34a7e6", requiredMode = Schema.RequiredMode.REQUIRED)
    private final UUID staticKey;

    @Schema(description = "Адрес", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("address") private final AddressDto address;

    @Schema(description = "Произвольные свойства точек")
    @SerializedName("properties") private final List<CustomPropertyDto> properties;

    @Schema(description = "Настройки GUI точки")
    @SerializedName("guiSettings") private final GuiSettingsDto guiSettings;

    @Schema(description = "Список языков точки")
    @SerializedName("languages") private final LanguagesDto languages;

    @Schema(description = "Поведение устройства самобслуживания при работе с кассовой сменой и банковским днем")
    @SerializedName("businessDayProfile") private final BusinessDayProfileDto businessDayProfile;

    @Schema(description = "Тип точки:\n" +
            "1 - Регистратор;\n" +
            "2 - Табло;\n" +
            "3 - Оценка качества;\n" +
            "4 - Почтомат;\n" +
            "5 - Билетная касса;\n" +
            "6 - КСО.",
            allowableValues = "1,2,3,4,5,6",
            requiredMode = Schema.RequiredMode.REQUIRED, example = "1")
    @SerializedName("pointType") private final int pointType;

    @Schema(description = "Внешний вид точки", requiredMode = Schema.RequiredMode.REQUIRED, example = "obvarel")
    @SerializedName("pointView") private final String pointView;

    @Schema(description = "Блокировка рабочего стола при подключении клавиатуры", example = "true", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("lockDesktopOnKeyboard") private final boolean lockDesktopOnKeyboard;

    /**
     * Arguments are positional and several share a type: three booleans, three Strings and two
     * ints. Swapping dynamicKeyRequire with temporaryBlocking, or id with pointType, still
     * compiles and silently stores wrong values, so match the order of the fields when calling.
     */
    public PointDto(int id, String name, String code, boolean dynamicKeyRequire, boolean temporaryBlocking, UUID staticKey, AddressDto address, List<CustomPropertyDto> properties, GuiSettingsDto guiSettings, LanguagesDto languages, BusinessDayProfileDto businessDayProfile, int pointType, String pointView, boolean lockDesktopOnKeyboard) {
        this.id = id;
        this.name = name;
        this.code = code;
        this.dynamicKeyRequire = dynamicKeyRequire;
        this.temporaryBlocking = temporaryBlocking;
        this.staticKey = staticKey;
        this.address = address;
        this.properties = properties;
        this.guiSettings = guiSettings;
        this.languages = languages;
        this.businessDayProfile = businessDayProfile;
        this.pointType = pointType;
        this.pointView = pointView;
        this.lockDesktopOnKeyboard = lockDesktopOnKeyboard;
    }

    public int getId() {
        return this.id;
    }
    public String getName() {
        return this.name;
    }
    public String getCode() {
        return this.code;
    }
    /**
     * Boolean fields use the is prefix for their getters, while every other field uses get.
     */
    public boolean isDynamicKeyRequire() {
        return this.dynamicKeyRequire;
    }
    public boolean isTemporaryBlocking() {
        return this.temporaryBlocking;
    }
    public UUID getStaticKey() {
        return this.staticKey;
    }
    public AddressDto getAddress() {
        return this.address;
    }
    public List<CustomPropertyDto> getProperties() {
        return this.properties;
    }
    public GuiSettingsDto getGuiSettings() {
        return this.guiSettings;
    }
    public LanguagesDto getLanguages() {
        return this.languages;
    }
    public BusinessDayProfileDto getBusinessDayProfile() {
        return this.businessDayProfile;
    }
    public int getPointType() {
        return this.pointType;
    }
    public String getPointView() {
        return this.pointView;
    }
    public boolean isLockDesktopOnKeyboard() {
        return this.lockDesktopOnKeyboard;
    }

    @Override
    public String toString() {
        // staticKey is printed as its full UUID string, and nested objects appear through their
        // own toString, with null fields shown as null.
        return "PointDto(id=" + this.getId() + ", name=" + this.getName() + ", code=" + this.getCode() + ", dynamicKeyRequire=" + this.isDynamicKeyRequire() + ", temporaryBlocking=" + this.isTemporaryBlocking() + ", staticKey=" + this.getStaticKey() + ", address=" + this.getAddress() + ", properties=" + this.getProperties() + ", guiSettings=" + this.getGuiSettings() + ", languages=" + this.getLanguages() + ", businessDayProfile=" + this.getBusinessDayProfile() + ", pointType=" + this.getPointType() + ", pointView=" + this.getPointView() + ", lockDesktopOnKeyboard=" + this.isLockDesktopOnKeyboard() + ")";
    }
}
