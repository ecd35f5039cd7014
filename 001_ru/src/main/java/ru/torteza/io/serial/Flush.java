package ru.torteza.io.serial;

public enum Flush {

    /**
     * Discards both system buffers, received and transmitted. The code is passed to native code.
     */
    RxTx(2);

    private final int code;

    Flush(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
