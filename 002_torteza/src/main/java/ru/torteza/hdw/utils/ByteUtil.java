/*
 * Static helpers for raw byte arrays: hex dumps for logging, slicing and concatenation, unsigned
 * conversion, and reading multi-byte integers in a chosen byte order. The nested order classes fix
 * the order argument and delegate to the shared methods, which locate each byte through getIndex.
 * Hex text can be parsed back into bytes by convert(String).
 */
package ru.torteza.hdw.utils;

import ru.torteza.io.ByteBlock;

public final class ByteUtil {

    /**
     * Bytes per output line in the hex dumps when no line size is given.
     */
    public static final int DEFAULT_LINESIZE = 32;

    public enum ByteOrder {BigEndian, LittleEndian}

    private ByteUtil() { }

    public static final class Ascii {
        private Ascii() {
        }

        /**
         * True only if every byte in the range is an ASCII digit; an empty range (length 0)
         * returns true.
         */
        public static boolean isDigitString(byte[] data, int offset, int length) {
            for (int i = 0; i < length; i++) {
                byte b = data[offset + i];
                if (b < '0' || b > '9') {
                    return false;
                }
            }
            return true;
        }

        public static boolean isDigitString(byte[] data) {
            return isDigitString(data, 0, data.length);
        }


    }

    public static final class BigEndian {
        private BigEndian() { }

        public static int getInt(byte[] data, int start, int length) {
            return ByteUtil.getInt(data, start, length, ByteOrder.BigEndian);
        }

        public static long getLong(byte[] data, int start, int length) {
            return ByteUtil.getLong(data, start, length, ByteOrder.BigEndian);
        }

        public static void store(long data, int len, byte[] dest, int offset) {
            ByteUtil.store(data, len, dest, offset, ByteOrder.LittleEndian);
        }

    }

    public static final class LittleEndian {
        private LittleEndian() { }

        public static int getInt(byte[] data, int start, int length) {
            return ByteUtil.getInt(data, start, length, ByteOrder.LittleEndian);
        }

        public static long getLong(byte[] data, int start, int length) {
            return ByteUtil.getLong(data, start, length, ByteOrder.LittleEndian);
        }

        public static void store(long data, int len, byte[] dest, int offset) {
            ByteUtil.store(data, len, dest, offset, ByteOrder.BigEndian);
        }

    }

    public static String toString(byte... data) {
        if (data == null) {
            return "";
        }
        return toString(data, 0, data.length, DEFAULT_LINESIZE);
    }

    public static String toString(byte[] data, int lineSize) {
        if (data == null) {
            return "";
        }
        return toString(data, 0, data.length, lineSize);
    }

    public static String toString(byte[] data, int offset, int len) {
        return toString(data, offset, len, DEFAULT_LINESIZE);
    }

    /**
     * Each byte becomes two lowercase hex digits, separated by '|' every 16 bytes and by a space
     * elsewhere. A newline follows the separator before every lineSize-th byte, so with lineSize
     * 32, byte 16 is preceded by '|' and byte 32 by '|' then a newline. Counting starts at offset.
     */
    public static String toString(byte[] data, int offset, int len, int lineSize) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            if (sb.length() > 0) {
                sb.append((i % 16 == 0) ? '|' : ' ');
            }
            if (i > 0 && i % lineSize == 0) {
                sb.append('\n');
            }
            sb.append(String.format("%02x", data[offset + i]));
        }
        return sb.toString();
    }

    /**
     * Dumps several arrays as one continuous hex stream. The byte count runs across array
     * boundaries, so a newline replaces the space before every 32nd byte overall, and no '|' group
     * marks are used.
     */
    public static String toString(byte[]... data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        int total = 0;
        for (byte[] arr : data) {
            for (int i = 0; i < arr.length; i++) {
                if (total > 0 && (total % DEFAULT_LINESIZE == 0)) {
                    sb.append('\n');
                } else {
                    if (sb.length() > 0) {
                        sb.append(' ');
                    }
                }
                sb.append(String.format("%02x", arr[i]));
                total++;
            }
        }
        return sb.toString();
    }

    /**
     * Compares only the first prefix.length bytes; a null or shorter data array gives false, and
     * an empty prefix gives true.
     */
    public static boolean startWith(byte[] data, byte... prefix) {
        if (data == null || data.length < prefix.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if (data[i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Concatenates the arrays in argument order into a new array whose length is the sum of
     * theirs.
     */
    public static byte[] union(byte[]... data) {
        int len = 0;
        for (byte[] d : data) {
            len += d.length;
        }
        byte[] res = new byte[len];
        int start = 0;
        for (byte[] d : data) {
            System.arraycopy(d, 0, res, start, d.length);
            start += d.length;
        }
        return res;
    }

    public static ByteBlock getByteHolder(byte[] req, int offset, int length) {
        return new ByteBlock(getPiece(req, offset, length));
    }

    public static byte[] getPiece(byte[] req, int offset) {
        return getPiece(req, offset, req.length - offset);
    }

    public static byte[] getPiece(byte[] req, int offset, int length) {
        byte[] res = new byte[length];
        System.arraycopy(req, offset, res, 0, length);
        return res;
    }

    /**
     * Reads the byte as unsigned, so (byte) -1 yields 255.
     */
    public static int convert(byte data) {
        return data & 0xff;
    }

    /**
     * Keeps only the low 8 bits, so 256 becomes 0.
     */
    public static byte convert(int data) {
        return (byte) (data & 0xff);
    }

    /**
     * Accumulates the bytes most significant first, so a 4-byte value with the top bit set comes
     * out negative: ff ff ff ff gives -1. Lengths outside 1..4 throw IllegalArgumentException.
     */
    public static int getInt(byte[] data, int start, int length, ByteOrder byteOrder) {
        checkLen(length, 1, 4);
        int res = 0;
        for (int i = 0; i < length; i++) {
            res = (res << 8) + (data[getIndex(start, length, i, byteOrder)] & 0xff);
        }
        return res;
    }

    public static long getLong(byte[] data, int start, int length, ByteOrder byteOrder) {
        checkLen(length, 1, 8);
        long res = 0;
        for (int i = 0; i < length; i++) {
            res = (res << 8) + (data[getIndex(start, length, i, byteOrder)] & 0xff);
        }
        return res;
    }

    public static void store(byte[] src, byte[] dst, int offset) {
        System.arraycopy(src, 0, dst, offset, src.length);
    }

    private static void store(long data, int len, byte[] dest, int offset, ByteOrder byteOrder) {
        for (int i = 0; i < len; i++) {
            dest[getIndex(offset, len, i, byteOrder)] = (byte) (data & 0xff);
            data >>= 8;
        }
    }

    private static void checkLen(int length, int min, int max) {
        if (length < min || length > max) {
            throw new IllegalArgumentException("Length must be in range " + min + ".." + max);
        }
    }

    /**
     * Maps the i-th most significant byte to an array index, forward from start for BigEndian and
     * backward from start+length-1 otherwise. For bytes 01 02 at start 0, BigEndian reads 0x0102
     * (258) and LittleEndian 0x0201 (513).
     */
    private static int getIndex(int start, int length, int i, ByteOrder byteOrder) {
        if (byteOrder == ByteOrder.BigEndian) {
            return start + i;
        } else {
            return start + (length - i - 1);
        }
    }

    /**
     * Parses hex text after removing spaces and newlines, one byte per character pair, so "0a 1b"
     * gives {0x0a, 0x1b}. An odd trailing character is ignored, and non-hex characters throw
     * NumberFormatException.
     */
    public static byte[] convert(String data) {
        String pData = data.replaceAll(" |\n", "");
        byte[] res = new byte[pData.length() / 2];
        for (int i = 0; i < pData.length() / 2; i++) {
            res[i] = (byte) Integer.parseInt(pData.substring(i * 2, i * 2 + 2), 16);
        }
        return res;
    }
}
