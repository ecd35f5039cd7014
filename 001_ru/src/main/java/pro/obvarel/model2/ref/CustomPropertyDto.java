/*
 * Holds one free-form key and value pair of strings, checked in the constructor and unchanged
 * after it.
 */
package pro.obvarel.model2.ref;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import pro.obvarel.util2.Preconditions;

import proguard.annotation.Keep;

@Schema(description = "Произвольное свойство") @Keep
public class CustomPropertyDto  {
    @Schema(description = "Ключ", example = "some_key", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("key")   private final String key;
    @Schema(description = "Значение", example = "some_value", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("value") private final String value;

    /**
     * The key passes requireNotBlank before the value passes requireNotNull, so when both are bad
     * the key error comes first. The value gets only the not-null check. Nothing is stored unless
     * both checks pass.
     */
    public CustomPropertyDto(String key, String value) {
        Preconditions.requireNotBlank(key, "key");
        Preconditions.requireNotNull(value, "value");
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return this.key;
    }

    public String getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return "CustomPropertyDto(key=" + this.getKey() + ", value=" + this.getValue() + ")";
    }
}
