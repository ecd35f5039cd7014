/*
 * Contract for serializing any object, or parsing into a class or into a generic class with given
 * type arguments.
 */
package ru.torteza.hardware.json;

public interface JsonConverter {
    String toJson(Object object);

    <T> T fromJson(String json, Class<T> rawClass) throws JsonSyntaxException;

    <T> T fromJsonWithSubclasses(String json, Class<T> rawClass, Class<?>... components) throws JsonSyntaxException;
}
