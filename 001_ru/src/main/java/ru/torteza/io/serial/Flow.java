package ru.torteza.io.serial;

public enum Flow {

    /**
     * Flow control mode; the code is passed to native code.
     */
    None(0), RtsCts(1), XonXoff(2);

    private final int code;

    Flow(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
