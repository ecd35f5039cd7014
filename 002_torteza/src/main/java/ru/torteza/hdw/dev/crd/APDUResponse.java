package ru.torteza.hdw.dev.crd;

import java.util.Arrays;

/**
 * Represents response to EMV specific apdu command
 *
 */
public class APDUResponse {

    /**
     * Status words with sw1 in the high byte; compare them with getResult(), not getSW().
     */
    public static final int EMV_NORMAL = 0x9000;
    public static final int EMV_SELECTED_FILE_INVALIDATED = 0x6283;
    public static final int EMV_NO_INFORMATION_GIVEN = 0x6300;
    public static final int EMV_RECORD_NOT_FOUND = 0x6A83;
    private final byte[] data;
    private final byte sw1;
    private final byte sw2;
    private final int result;

    /**
     * Creates response to EMV specific apdu command
     *
     * @param data response data
     * @param sw1 response byte sw1
     * @param sw2 response byte sw2
     */
    public APDUResponse(byte[] data, byte sw1, byte sw2) {
        // The data array is stored as passed, not copied.
        this.data = data;
        this.sw1 = sw1;
        this.sw2 = sw2;
        // Masking with 0xff stops sign extension: sw1 0x90 (byte -112) and sw2 0x00 give 0x9000,
        // not a negative number.
        result = ((sw1 & 0xff) << 8) + (sw2 & 0xff);
    }

    /**
     * The last two bytes are the status word and the rest is data. A 2-byte response gives empty
     * data; fewer than 2 bytes throws ArrayIndexOutOfBoundsException.
     */
    public APDUResponse(byte[] response) {
        sw1 = response[response.length - 2];
        sw2 = response[response.length - 1];

        byte[] responseDate = new byte[response.length - 2];
        System.arraycopy(response, 0, responseDate, 0, responseDate.length);
        data = responseDate;
        result = ((sw1 & 0xff) << 8) + (sw2 & 0xff);
    }

    /**
     * Response data
     *
     * @return date
     */
    public byte[] getData() {
        return data;
    }

    /**
     * Returns sw1 byte of response.
     *
     * @return response byte sw1
     */
    public byte getSW1() {
        return sw1;
    }

    /**
     * Sw2 response byte
     *
     * @return response byte sw2
     */
    public byte getSW2() {
        return sw2;
    }

    /**
     * Concatenation sw1 and sw2 bytes, sw1 in the high byte.
     *
     * @return concatenation bytes
     */
    public short getSW() {
        // The cast to short makes values from 0x8000 up negative, e.g. 0x9000 becomes -28672.
        return (short) (((sw1 & 0xff) << 8) + (sw2 & 0xff));
    }

    /**
     * return concatenation sw1 and sw2 in NORMAL ORDER.
     *
     * @return 16 bit integer contented sw1 and sw2 in NORMAL ORDER
     */
    public int getResult() {
        return result;
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        for (byte b : data) {
            // (b + 256) % 256 maps a signed byte to 0..255, e.g. -1 prints as 0xff.
            str.append(String.format("0x%02x ", (b + 256) % 256));
        }
        return "ABDUResponse{"
                + "date=" + str.toString()
                + ", sw1=" + String.format("0x%02x", (sw1 + 256) % 256)
                + ", sw2=" + String.format("0x%02x", (sw2 + 256) % 256)
                + ", dateToStr: " + new String(data)
                + '}';
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals; result is derived from sw1 and sw2, so it adds nothing.
        int hash = 3;
        hash = 29 * hash + Arrays.hashCode(this.data);
        hash = 29 * hash + this.sw1;
        hash = 29 * hash + this.sw2;
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final APDUResponse other = (APDUResponse) obj;
        if (!Arrays.equals(this.data, other.data)) {
            return false;
        }
        if (this.sw1 != other.sw1) {
            return false;
        }
        if (this.sw2 != other.sw2) {
            return false;
        }
        return true;
    }
}
