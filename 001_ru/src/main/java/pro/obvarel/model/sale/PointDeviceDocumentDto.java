/*
 * Carries the text image of a receipt produced by one device, along with the device's class,
 * number and type, for writing to JSON. All four values are validated in the constructor and never
 * change afterwards, so the getters return exactly what passed the checks.
 */
package pro.obvarel.model.sale;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import pro.obvarel.util2.Preconditions;

import proguard.annotation.Keep;

@Schema(description = "Открытие/закрытие смен")
@Keep
public class PointDeviceDocumentDto {
    @Schema(description = "Класс устройства.", example = "1", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("deviceClass")
    private final int deviceClass;
    @Schema(description = "Номер устройства", example = "2", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("deviceNumber")
    private final int deviceNumber;
    @Schema(description = "Тип устройства", example = "stub", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("deviceType")
    private final String deviceType;
    @Schema(description = "Текстовый образ чека.", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("content")
    private final String content;

    /**
     * Checks run in argument order, so if one throws, the later ones do not run and no object is
     * built. The counts go through requireNonNegative rather than the requirePositive used for ids
     * in LocationDto, OrganizationDto and PointDto, so zero is meant to be accepted here.
     */
    public PointDeviceDocumentDto(int deviceClass, int deviceNumber, String deviceType, String content) {
        Preconditions.requireNonNegative(deviceClass, "deviceClass");
        Preconditions.requireNonNegative(deviceNumber, "deviceNumber");
        Preconditions.requireNotBlank(deviceType, "deviceType");
        Preconditions.requireNotBlank(content, "content");

        this.deviceClass = deviceClass;
        this.deviceNumber = deviceNumber;
        this.deviceType = deviceType;
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public int getDeviceClass() {
        return deviceClass;
    }

    public int getDeviceNumber() {
        return deviceNumber;
    }

    public String getDeviceType() {
        return deviceType;
    }

    @Override
    public String toString() {
        return "PointDeviceDocumentDto{" +
                "deviceClass=" + deviceClass +
                ", deviceNumber=" + deviceNumber +
                ", deviceType='" + deviceType + '\'' +
                ", content='" + content + '\'' +
                '}';
    }
}
