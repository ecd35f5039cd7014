/*
 * Immutable pairing of a register identifier with the Decoder that turns its raw value into T.
 */
package ru.torteza.hdw.proto.atol;

import ru.torteza.hdw.converter.Decoder;

public class Register<T> {
    private final RegisterId id;
    private final Decoder<T> deserializer;

    /**
     * The argument named serializer is stored and returned as the deserializer.
     */
    public Register(RegisterId id, Decoder<T> serializer) {
        this.id = id;
        this.deserializer = serializer;
    }

    public RegisterId getId() {
        return id;
    }

    public Decoder<T> getDeserializer() {
        return deserializer;
    }

    @Override
    public String toString() {
        return "Register{"
                + "id=" + id
                + ", deserializer=" + deserializer
                + '}';
    }
}
