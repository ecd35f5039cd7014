package ru.torteza.io.serial;

public enum Flush {

    /**
     * Which system buffers to discard: received, transmitted or both. The code is passed to native
     * code.
     */
    Rx(0), Tx(1), RxTx(2);

    private final int code;

    Flush(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
