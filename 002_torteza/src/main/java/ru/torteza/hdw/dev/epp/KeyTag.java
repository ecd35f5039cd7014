/*
 * Tags for loaded work keys; toString returns the labels PIN, MAC and ENCRYPT instead of the
 * constant names.
 */
package ru.torteza.hdw.dev.epp;

/**
 * Позволяет отметить загружаемый ключ
 */
public enum KeyTag {

    PinKey("PIN"),
    MacKey("MAC"),
    EncryptKey("ENCRYPT");
    private final String name;

    private KeyTag(String value) {
        this.name = value;
    }

    @Override
    public String toString() {
        return name;
    }
}
