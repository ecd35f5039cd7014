/*
 * Wraps a string-to-string map and reads values by key. The strict getters throw the unchecked
 * PropertiesException, while the optional getter returns whatever the map holds. Every lookup
 * first rejects a null or blank key.
 */
package pro.obvarel.model2;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Map;

import proguard.annotation.Keep;

@Deprecated
@Keep
public class PropertiesDto {

    @SerializedName("properties")
    private final Map<String, String> properties;

    public PropertiesDto(Map<String, String> properties) {
        this.properties = properties;
    }

    @Schema(hidden = true)
    public int getIntNotNull(String key) {
        // A missing or empty value fails inside getStrNotNull with the not-found message before
        // any parsing; "42" gives 42, while " 42" or "4.2" fails as not an Integer.
        String strNotNull = getStrNotNull(key);
        int intValue;
        try {
            intValue = Integer.parseInt(strNotNull);
        } catch (NumberFormatException e) {
            throw new PropertiesException("Property with key = '" + key + "' is not of type Integer");
        }
        return intValue;
    }

    @Schema(hidden = true)
    public String getStrNotNull(String key) {
        checkKey(key);
        String value = properties.get(key);
        // An empty string counts as missing here, although getStringOptional returns it as is.
        if (value == null || value.isEmpty()) {
            throw new PropertiesException("Property with key = '" + key + "' not found");
        }
        return value;
    }

    @Schema(hidden = true)
    public String getStringOptional(String key) {
        checkKey(key);
        return properties.get(key);
    }

    private static void checkKey(String key) {
        if (key == null || key.isBlank())
            throw new PropertiesException("Key is null or empty");
    }

    @Override
    public String toString() {
        return "PropertiesDto(properties=" + this.properties + ")";
    }
}
