/*
 * Carries the error code and optional data that readAnswer extracts from a device answer. isOk is
 * true only for code 0, and data may be null.
 */
package ru.torteza.hdw.proto.shtrih;

import ru.torteza.io.ByteUtil;

class Response2  {
    private final int code;
    private final byte[] data;

    public Response2(int code, byte[] data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public boolean isOk(){
        return code == 0;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String toString() {
        return "R{" +
                "code=" + code +
                ", data=" + (data == null ? "null" : ByteUtil.toHex(data) + '|' + data.length) +
                '}';
    }
}
