/*
 * Pairs a numeric error code with a reply's data bytes. Only a code of zero counts as success.
 */
package ru.torteza.hdw.proto.terminalfa;

import ru.torteza.io.ByteUtil;

public final class RawResult {
    
    private final int errorCode;
    private final byte[] data;
    
    public RawResult(int errorCode, byte[] data) {
        this.errorCode = errorCode;
        // The array is stored and returned by reference, so a caller's changes to it show up here.
        this.data = data;
    }


    
    public boolean isSuccess(){
        return errorCode == 0;
    }

    public int getError() {
        return errorCode;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String toString() {
        return "RawResult{" + "errorCode=" + errorCode + ", data=" + ByteUtil.toHex(data) + '}';
    }
}
