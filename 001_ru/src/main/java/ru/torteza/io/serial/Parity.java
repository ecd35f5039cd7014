package ru.torteza.io.serial;

public enum Parity {

    /**
     * The code is the parity mode passed to native code. Constants are looked up by their exact
     * name (valueOf), so "None" parses and "none" does not.
     */
    None(0), Odd(1), Even(2), Mark(3), Space(4);

    private final int code;

    Parity(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
