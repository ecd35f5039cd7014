/*
 * Identifies a point by a positive id and an optional code, find value, address, url, property bag
 * and integration code. All five constructors reach the seven-argument one, which checks only the
 * id, and any value a shorter overload omits becomes null. getCodeAttribute returns null for a
 * missing code, while getCodeAttributeRequired throws the checked AttributeNotFoundException.
 */
package pro.obvarel.model2;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import pro.obvarel.util2.Preconditions;
import pro.obvarel.model2.attribute.Attribute2;

import proguard.annotation.Keep;

@Keep
public class PointDto {

    @SerializedName("id")
    private final int id;

    @SerializedName("code")
    private final String code;

    @SerializedName("find")
    private final String find;

    @SerializedName("address")
    private final String address;

    @SerializedName("url")
    private final String url;

    @SerializedName("properties")
    private final PropertiesDto properties;

    @SerializedName("integrationCode")
    private final String integrationCode;

    /**
     * Passes five arguments, so it goes through the url overload below and then the six-argument
     * one, ending with every optional value null.
     */
    public PointDto(int id, String code) {
        this(id, code, null, null, null);
    }

    /**
     * Here the fourth argument is the address; url and properties become null.
     */
    public PointDto(int id, String code, String find, String address) {
        this(id, code, find, address, null, null);
    }

    /**
     * Here the fourth argument is the url and address becomes null. So new PointDto(1, "c", "f",
     * "x", null) stores x as url, while the four-argument overload would store x as address.
     */
    public PointDto(int id, String code, String find, String url, PropertiesDto properties) {
        this(id, code, find, null, url, properties);
    }

    public PointDto(int id, String code, String find, String address, String url, PropertiesDto properties) {
        this(id, code, find, address, url, properties, null);
    }
    public PointDto(int id, String code, String find, String address, String url, PropertiesDto properties, String integrationCode) {
        // Nothing but id is validated; the strings may be null or empty.
        Preconditions.requirePositive(id, "id");

        this.id = id;
        this.code = code;
        this.find = find;
        this.address = address;
        this.url = url;
        this.properties = properties;
        this.integrationCode = integrationCode;
    }

    @Schema(hidden = true)
    public Attribute2 getCodeAttribute() {
        return this.code == null ? null : new Attribute2(this.code);
    }

    @Schema(hidden = true)
    public Attribute2 getCodeAttributeRequired() throws AttributeNotFoundException {
        if (this.code == null)
            throw new AttributeNotFoundException("Point code is not set");

        return new Attribute2(this.code);
    }

    public int getId() {
        return this.id;
    }

    public String getCode() {
        return this.code;
    }

    public String getFind() {
        return this.find;
    }
    public String getAddress() {
        return this.address;
    }
    public String getUrl() {
        return this.url;
    }
    public PropertiesDto getProperties() {
        return this.properties;
    }

    public String getIntegrationCode() {
        return integrationCode;
    }

    @Override
    public String toString() {
        return "PointDto(id=" + this.getId() + ", code=" + this.getCode() + ", find=" + this.getFind() + ", address=" + this.getAddress() + ", url=" + this.getUrl() + ", properties=" + this.getProperties() + ", integrationCode=" + this.getIntegrationCode() + ")";
    }
}
