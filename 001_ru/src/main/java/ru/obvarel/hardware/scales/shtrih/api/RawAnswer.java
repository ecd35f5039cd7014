/*
 * One decoded reply: the status byte the device sent first, and the remaining payload wrapped in a
 * ByteBlock. A status of zero means success, and ShtrihApi checks hasError before decoding the
 * data.
 */
package ru.obvarel.hardware.scales.shtrih.api;

import ru.torteza.io.ByteBlock;

class RawAnswer {

    private final int errorCode;
    private final ByteBlock data;

    public RawAnswer(int errorCode, byte[] data) {
        this.errorCode = errorCode;
        this.data = new ByteBlock(data);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean hasError() {
        return errorCode != 0;
    }

    public ByteBlock getData() {
        return data;
    }

    @Override
    public String toString() {
        return "RawAnswer{" +
                "errorCode=" + errorCode +
                ", data=" + data +
                '}';
    }
}
