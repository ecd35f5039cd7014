/*
 * Envelope for a request: the organization, location and point it comes from, a locale, and a
 * payload of type T. Gson writes each part under its SerializedName key. Every part, including the
 * payload, goes through requireNotNull at construction, so getters are meant to be read without
 * null checks.
 */
package pro.obvarel.model2;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

import pro.obvarel.util2.Preconditions;

import proguard.annotation.Keep;

@Keep
public class ExternalRequestDto<T> {

    /**
     * Russian language and region. The constructor still requires an explicit locale, so callers
     * pass this constant when they have none of their own.
     */
    public static final Locale DEFAULT_LOCALE = new Locale("ru", "RU");

    @SerializedName("organization")
    private final OrganizationDto organization;

    @SerializedName("location")
    private final LocationDto location;

    @SerializedName("point")
    private final PointDto point;

    @SerializedName("locale")
    private final Locale locale;

    @SerializedName("data")
    private final T data;

    /**
     * Checks follow field order, so when both organization and data are null, the failure names
     * organization first.
     */
    public ExternalRequestDto(OrganizationDto organization, LocationDto location, PointDto point, Locale locale, T data) {

        Preconditions.requireNotNull(organization, "organization");
        Preconditions.requireNotNull(location,"location");
        Preconditions.requireNotNull(point, "point");
        Preconditions.requireNotNull(locale, "locale");
        Preconditions.requireNotNull(data,"data");

        this.organization = organization;
        this.location = location;
        this.point = point;
        this.locale = locale;
        this.data = data;
    }

    public OrganizationDto getOrganization() {
        return organization;
    }

    public LocationDto getLocation() {
        return location;
    }

    public PointDto getPoint() {
        return point;
    }

    public Locale getLocale() {
        return locale;
    }

    public T getData() {
        return data;
    }


    @Override
    public String toString() {
        return "ExternalRequestDto(organization=" + this.getOrganization() + ", location=" + this.getLocation() + ", point=" + this.getPoint() + ", locale=" + this.getLocale() + ", data=" + this.getData() + ")";
    }
}
