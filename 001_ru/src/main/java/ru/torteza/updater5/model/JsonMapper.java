/*
 * Builds one configured Gson instance when constructed and uses it to turn JSON text into model
 * objects, rethrowing Gson's parse errors as the checked JsonSyntaxException so callers must
 * handle them.
 */
package ru.torteza.updater5.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JsonMapper {
    private final Gson gson;

    public JsonMapper() {
        this(false);
    }

    public JsonMapper(boolean prettyPrint) {
        // Dates use a UTC timestamp pattern with milliseconds, and non-string map keys are written
        // as key/value arrays.
        GsonBuilder builder = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                .enableComplexMapKeySerialization();

        if (prettyPrint) {
            builder.setPrettyPrinting();
        }

        gson = builder.create();
    }

    /**
     * Only Gson's syntax exception is wrapped, and it is kept as the cause.
     */
    public <T> T fromJson(String json, Class<T> clazz) throws JsonSyntaxException {
        try {
            return gson.fromJson(json, clazz);
        } catch (com.google.gson.JsonSyntaxException ex) {
            throw new JsonSyntaxException(ex);
        }
    }

}
