/*
 * Describes a postal address as a value that does not change after construction. It holds a
 * timezone, a list of AddressItemDto elements, the house-level parts, the full text form and the
 * coordinates. Gson reads and writes it through the SerializedName keys, and the Schema
 * annotations document each field for OpenAPI with an example and a required mode. The constructor
 * assigns its arguments without checks, and the getters and toString return exactly what was
 * stored.
 */
package pro.obvarel.model2.ref;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import proguard.annotation.Keep;

@Schema(description = "Адрес") @Keep
public class AddressDto {
    @Schema(description = "Таймзона для типа объекта \"регион\"", example = "Asia/Barnaul", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("timezone")       private final String timezone;
    /**
     * This is the only field here whose Schema gives no requiredMode. The list is the caller's own
     * instance, not a copy.
     */
    @Schema(description = "Адресообразующие элементы")
    @SerializedName("addressItems")   private final List<AddressItemDto> addressItems;
    @Schema(description = "Почтовый код", example = "656055", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("postalCode")     private final String postalCode;
    @Schema(description = "Номер дома", example = "2", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("house")          private final String house;
    @Schema(description = "Строение", example = "20", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("building")       private final String building;
    @Schema(description = "Корпус", example = "4", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("housing")        private final String housing;
    @Schema(description = "Номер офиса", example = "444", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("officeNum")      private final String officeNum;
    @Schema(description = "Полный адрес", example = "Россия, Барнаул, д.146В", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("fullName")       private final String fullName;
    /**
     * Latitude and longitude are boxed Double values, so unlike a primitive double they can be
     * null. The schema examples show decimal values such as 55.717169.
     */
    @Schema(description = "Координаты: широта", example = "55.717169", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("latitude")       private final Double latitude;
    @Schema(description = "Координаты: долгота", example = "37.930262", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("longitude")      private final Double longitude;


    /**
     * Stores each argument exactly as it is given. Strings may be null or empty, and the list
     * reference is kept, so later changes to that list show through getAddressItems.
     */
    public AddressDto(String timezone, List<AddressItemDto> addressItems, String postalCode, String house, String building, String housing, String officeNum, String fullName, Double latitude, Double longitude) {
        this.timezone = timezone;
        this.addressItems = addressItems;
        this.postalCode = postalCode;
        this.house = house;
        this.building = building;
        this.housing = housing;
        this.officeNum = officeNum;
        this.fullName = fullName;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getTimezone() {
        return timezone;
    }

    public List<AddressItemDto> getAddressItems() {
        return addressItems;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getHouse() {
        return house;
    }

    public String getBuilding() {
        return building;
    }

    public String getHousing() {
        return housing;
    }

    public String getOfficeNum() {
        return officeNum;
    }

    public String getFullName() {
        return fullName;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    /**
     * The nested items are printed through the list's toString, which calls
     * AddressItemDto.toString, giving for example addressItems=[AddressItemDto(level=4, name=X)].
     * Null fields print as null.
     */
    @Override
    public String toString() {
        return "AddressDto(timezone=" + this.getTimezone() + ", addressItems=" + this.getAddressItems() + ", postalCode=" + this.getPostalCode() + ", house=" + this.getHouse() + ", building=" + this.getBuilding() + ", housing=" + this.getHousing() + ", officeNum=" + this.getOfficeNum() + ", fullName=" + this.getFullName() + ", latitude=" + this.getLatitude() + ", longitude=" + this.getLongitude() + ")";
    }
}
