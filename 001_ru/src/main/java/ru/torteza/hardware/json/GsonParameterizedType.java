/*
 * Describes a generic type such as Map<String, Integer> at runtime, so that Gson can deserialize
 * into parameterized classes. The constructor checks the number of arguments against the raw
 * class. It compares equal to any ParameterizedType with the same raw type and arguments, and the
 * owner type is ignored.
 */
package ru.torteza.hardware.json;

import java.lang.reflect.MalformedParameterizedTypeException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Objects;

/**
 * Реализация интерфейса java.lang.reflect.ParameterizedType - параметризованый тип
 * Используется при десериализации параметризованых типов
 */
class GsonParameterizedType implements ParameterizedType {

    private final Type[] typeArguments;
    private final Class<?> rawClass;

    /**
     * Both fields are assigned before validation because validateArguments reads them.
     */
    GsonParameterizedType(Class<?> rawClass, Type[] typeArguments) {
        this.typeArguments = typeArguments;
        this.rawClass = rawClass;
        validateArguments();
    }

    private void validateArguments() {
        // Example: Map declares two type parameters. Map with only String throws, while Map with
        // String and Integer passes.
        int declared = rawClass.getTypeParameters().length;
        int actual = typeArguments.length;
        if (declared != actual)
            throw new MalformedParameterizedTypeException();
    }

    @Override
    public Type[] getActualTypeArguments() {
        // Returns a copy, so callers cannot change this type's arguments.
        return typeArguments.clone();
    }

    @Override
    public Type getRawType() {
        return getRawClass();
    }

    public Class<?> getRawClass() {
        return rawClass;
    }

    @Override
    public Type getOwnerType() {
        // For a top-level class getDeclaringClass returns null, so there is no owner type.
        return rawClass.getDeclaringClass();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ParameterizedType) {
            ParameterizedType parameterizedType = (ParameterizedType) obj;
            if (this == parameterizedType)
                return true;

            return Objects.equals(rawClass, parameterizedType.getRawType()) &&
                    Arrays.equals(typeArguments, parameterizedType.getActualTypeArguments());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Combines the argument hash and the raw-class hash with XOR; the owner type is left out,
        // as in equals.
        return Arrays.hashCode(typeArguments) ^ Objects.hashCode(rawClass);
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();

        // Output example: java.util.Map<java.lang.String, java.lang.Integer>; with no arguments
        // only the raw class name is written.
        stringBuilder.append(rawClass.getName());

        if (typeArguments != null && typeArguments.length > 0) {
            stringBuilder.append("<");
            boolean first = true;
            for (Type t : typeArguments) {
                if (!first)
                    stringBuilder.append(", ");
                stringBuilder.append(t.getTypeName());
                first = false;
            }
            stringBuilder.append(">");
        }

        return stringBuilder.toString();
    }
}
