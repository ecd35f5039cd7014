package ru.torteza.hardware.cvd.crt570;

/**
 * code is the data byte sent with the IN command, which sets whether a card may be inserted from
 * the front.
 */
public enum InsertAction {
    Prohibit(0x30);
    private final int code;

    InsertAction(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
