/*
 * Carries one organization record: the constructor stores six values exactly as given, each getter
 * returns its field unchanged, and toString prints them all. Gson maps the fields to JSON keys
 * through @SerializedName, Swagger @Schema documents them for the API, and ProGuard @Keep keeps
 * the class and its members from being removed or renamed, which this reflective mapping depends
 * on.
 */
package pro.obvarel.model2.ref;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import pro.obvarel.annotation.Operation;

import proguard.annotation.Keep;

@Schema(description = "Организация")
@Operation(name = "organization")
@Keep
public class OrganizationDto {
    @Schema(description = "Id отделения", requiredMode = Schema.RequiredMode.REQUIRED, example = "5")
    @SerializedName("id") private final int id;

    @Schema(description = "Название организации", requiredMode = Schema.RequiredMode.REQUIRED, example = "Acme")
    @SerializedName("name") private final String name;

    @Schema(description = "Код организации", example = "acme")
    @SerializedName("code") private final String code;

    @Schema(description = "URL к значку организации", example = "https://org.example/main/logo.png")
    @SerializedName("logo") private final String logo;

    @Schema(description = "Адрес", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("address") private final AddressDto address;

    @Schema(description = "Произвольные свойства организации")
    @SerializedName("properties") private final List<CustomPropertyDto> properties;

    /**
     * Performs no validation: null name, code, logo or address are stored as is, and the caller's
     * properties list is kept by reference, not copied, so later changes to that list show through
     * getProperties.
     */
    public OrganizationDto(int id, String name, String code, String logo, AddressDto address, List<CustomPropertyDto> properties) {
        this.id = id;
        this.name = name;
        this.code = code;
        this.logo = logo;
        this.address = address;
        this.properties = properties;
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
    public String getLogo() {
        return this.logo;
    }
    public AddressDto getAddress() {
        return this.address;
    }
    public List<CustomPropertyDto> getProperties() {
        return this.properties;
    }

    @Override
    public String toString() {
        // Nested address and properties are printed through their own toString, and any null field
        // appears as the text null.
        return "OrganizationDto(id=" + this.getId() + ", name=" + this.getName() + ", code=" + this.getCode() + ", logo=" + this.getLogo() + ", address=" + this.getAddress() + ", properties=" + this.getProperties() + ")";
    }
}
