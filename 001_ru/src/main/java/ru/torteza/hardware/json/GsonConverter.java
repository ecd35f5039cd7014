/*
 * Converts objects to and from JSON through one Gson instance that the constructor configures
 * once, with optional pretty printing. Syntax errors raised by Gson while parsing are rewrapped in
 * this package's checked JsonSyntaxException.
 */
package ru.torteza.hardware.json;

import java.lang.reflect.Type;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

class GsonConverter implements JsonConverter {
    private final Gson gson;

    public GsonConverter() {
        this(false);
    }

    public GsonConverter(boolean prettyPrint) {
        // Dates are written with milliseconds and a numeric zone offset. Complex map key
        // serialization writes maps whose keys are not strings or primitives as arrays of
        // key-value pairs, instead of using each key's toString.
        GsonBuilder gsonBuilder = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
            .enableComplexMapKeySerialization();
        if (prettyPrint)
            gsonBuilder.setPrettyPrinting();
        gson = gsonBuilder.create();
    }

    @Override
    public String toJson(Object object) {
        return gson.toJson(object);
    }

    @Override
    public <T> T fromJsonWithSubclasses(String json, Class<T> rawClass, Class<?>... typeArgs)
            throws JsonSyntaxException {
        if (typeArgs == null)
            throw new IllegalArgumentException("Sub class cant be null");
        // Example: rawClass List with typeArgs {Item} gives List<Item>. If the count does not
        // match, GsonParameterizedType throws MalformedParameterizedTypeException before any
        // parsing.
        Type type = new GsonParameterizedType(rawClass, typeArgs);
        try {
            return gson.fromJson(json, type);
        }
        catch (com.google.gson.JsonSyntaxException e) {
            throw new JsonSyntaxException(e);
        }
    }

    @Override
    public <T> T fromJson(String json, Class<T> rawClass) throws JsonSyntaxException {
        try {
            return gson.fromJson(json, rawClass);
        }
        catch (com.google.gson.JsonSyntaxException e) {
            throw new JsonSyntaxException(e);
        }
    }
}
