/*
 * Identifies a location by a positive id, an optional code and route, and a time zone id. Callers
 * that need the code as an Attribute2 choose getCodeAttribute, which gives null when no code is
 * set, or getCodeAttributeRequired, which throws the checked AttributeNotFoundException instead;
 * both build a new Attribute2 on each call.
 */
package pro.obvarel.model2;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import pro.obvarel.util2.Preconditions;
import pro.obvarel.model2.attribute.Attribute2;

import proguard.annotation.Keep;

@Keep
public class LocationDto {
    /**
     * An IANA zone id, used by the two-argument constructor when no zone is given.
     */
    public static final String DEFAULT_TIMEZONE = "Europe/Moscow";

    @SerializedName("id")
    private final int id;

    @SerializedName("code")
    private final String code;

    @SerializedName("route")
    private final String route;

    @SerializedName("timezoneId")
    private final String timezoneId;

    /**
     * Leaves route null and uses DEFAULT_TIMEZONE, so new LocationDto(5, "A1") gets Europe/Moscow.
     */
    public LocationDto(int id, String code) {
        this(id, code, null, DEFAULT_TIMEZONE);
    }

    public LocationDto(int id, String code, String route, String timezoneId) {
        // id goes through requirePositive, so 0 is meant to be refused; timezoneId must be
        // non-blank, while code and route may be null.
        Preconditions.requirePositive(id,"id");
        Preconditions.requireNotBlank(timezoneId,"timezoneId");

        this.id = id;
        this.code = code;
        this.route = route;
        this.timezoneId = timezoneId;
    }

    @Schema(hidden = true)
    public Attribute2 getCodeAttribute() {
        return this.code == null ? null : new Attribute2(this.code);
    }

    @Schema(hidden = true)
    public Attribute2 getCodeAttributeRequired() throws AttributeNotFoundException {
        if (this.code == null)
            throw new AttributeNotFoundException("Location code is not set");
        return new Attribute2(this.code);
    }

    public int getId() {
        return this.id;
    }

    public String getCode() {
        return this.code;
    }

    public String getRoute() {
        return this.route;
    }

    public String getTimezoneId() {
        return this.timezoneId;
    }

    @Override
    public String toString() {
        return "LocationDto(id=" + this.getId() + ", code=" + this.getCode() + ", route=" + this.getRoute() + ", timezoneId=" + this.getTimezoneId() + ")";
    }
}
