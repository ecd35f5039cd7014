package ru.torteza.hdw.dev.idr;

/**
 * A value read by an identification device: a barcode or the id of a smart card.
 */
public class Identifier {

    public enum Type {
        Barcode, SmartCard
    }

    private final Type type;
    private final String value;

    public Identifier(Type type, String value) {
        if (type == null) {
            throw new IllegalArgumentException("Type is null");
        }
        this.type = type;
        this.value = value;
    }

    public Type getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "Identifier{" +
                "type=" + type +
                ", value='" + value + '\'' +
                '}';
    }
}
