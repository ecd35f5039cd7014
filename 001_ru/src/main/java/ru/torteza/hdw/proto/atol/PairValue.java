package ru.torteza.hdw.proto.atol;

/**
 * Key and value read from one table field, e.g. field 53.
 */
public class PairValue {
    private final int key;
    private final int value;

    public PairValue(int key, int value) {
        this.key = key;
        this.value = value;
    }

    public int getKey() {
        return key;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "PairValue{" + "key=" + key + ", value=" + value + '}';
    }
}
