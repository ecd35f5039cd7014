/*
 * Identifies an organization by a positive id plus an optional code, name, tax number and
 * PropertiesDto bag. Each shorter constructor fills the values it omits with null and delegates,
 * ending at the five-argument one, so the id check lives in one place. Code and tax number can be
 * read as Attribute2 values, and the Required getters throw the checked AttributeNotFoundException
 * when the value is null.
 */
package pro.obvarel.model2;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import pro.obvarel.util2.Preconditions;
import pro.obvarel.model2.attribute.Attribute2;

import proguard.annotation.Keep;

@Keep
public class OrganizationDto {

    @SerializedName("id")
    private final int id;

    @SerializedName("code")
    private final String code;

    @SerializedName("name")
    private final String name;

    @SerializedName("taxNumber")
    private final String taxNumber;

    @SerializedName("properties")
    private final PropertiesDto properties;


    public OrganizationDto(int id, String code) {
        this(id, code, null, null);
    }

    /**
     * This overload and the next both take three arguments; a bare null as the third one is
     * ambiguous and will not compile without a cast to String or PropertiesDto.
     */
    public OrganizationDto(int id, String code, String name) {
        this(id, code, name, null);
    }

    public OrganizationDto(int id, String code, PropertiesDto properties) {
        this(id, code, null, properties);
    }

    /**
     * taxNumber comes last in the full constructor, after properties, which differs from the order
     * of the fields.
     */
    public OrganizationDto(int id, String code, String name, PropertiesDto properties) {
        this(id, code, name, properties, null);
    }

    public OrganizationDto(int id, String code, String name, PropertiesDto properties, String taxNumber) {
        // Only id is checked; code, name, properties and taxNumber may each be null.
        Preconditions.requirePositive(id, "id");

        this.id = id;
        this.code = code;
        this.name = name;
        this.properties = properties;
        this.taxNumber = taxNumber;
    }

    @Schema(hidden = true)
    public Attribute2 getCodeAttribute() {
        return this.code == null ? null : new Attribute2(this.code);
    }

    @Schema(hidden = true)
    public Attribute2 getCodeAttributeRequired() throws AttributeNotFoundException {
        if (this.code == null)
            throw new AttributeNotFoundException("Organization code is not in set");

        return new Attribute2(this.code);
    }

    @Schema(hidden = true)
    public Attribute2 getTaxNumberAttributeRequired() throws AttributeNotFoundException {
        if (this.taxNumber == null)
            throw new AttributeNotFoundException("Organization tax_number is not in set");

        return new Attribute2(this.taxNumber);
    }

    public int getId() {
        return this.id;
    }

    public String getCode() {
        return this.code;
    }

    public String getName() {
        return this.name;
    }

    public String getTaxNumber() {
        return this.taxNumber;
    }

    public PropertiesDto getProperties() {
        return this.properties;
    }

    @Override
    public String toString() {
        return "OrganizationDto(id=" + this.getId() + ", code=" + this.getCode() + ", name=" + this.getName() + ", taxNumber=" + this.getTaxNumber() + ", properties=" + this.getProperties() + ")";
    }
}
