/*
 * Holds a point's default language code and its set of language codes, mapped to the JSON keys
 * "default" and "list" for both Jackson and Gson.
 */
package pro.obvarel.model2.ref;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.LinkedHashSet;
import java.util.Set;

import proguard.annotation.Keep;

@Schema(description = "Локали точки") @Keep
public class LanguagesDto  {
    /**
     * A Java field cannot be named default, because it is a reserved word, so the field is def and
     * both annotations restore the JSON key.
     */
    @Schema(description = "Язык точки по умолчанию", example = "ru", requiredMode = Schema.RequiredMode.REQUIRED)
    @JsonProperty("default")
    @SerializedName("default")                            private final String def;
    @Schema(description = "Список языков точки", example = "[ \"ru\" , \"en\" ]", requiredMode = Schema.RequiredMode.REQUIRED)
    @JsonProperty("list")
    @SerializedName("list")                                private final Set<String> languages;

    /**
     * Starts with an empty LinkedHashSet, which keeps insertion order and can be filled through
     * getLanguages. For example, adding "ru" and then "en" lists them in that order.
     */
    public LanguagesDto(String def) {
        this(def, new LinkedHashSet<>());
    }

    /**
     * Keeps the given set reference as it is and does not check that def is in it.
     */
    public LanguagesDto(String def, Set<String> languages) {
        this.def = def;
        this.languages = languages;
    }

    public String getDef() {
        return this.def;
    }

    public Set<String> getLanguages() {
        return this.languages;
    }

    @Override
    public String toString() {
        return "LanguagesDto(def=" + this.getDef() + ", languages=" + this.getLanguages() + ")";
    }
}
