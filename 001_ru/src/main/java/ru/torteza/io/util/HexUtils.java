/*
 * Static helpers for showing and parsing raw bytes. They convert between signed bytes and 0–255
 * ints, encode bytes as hex with or without spaces, and decode hex. A display form keeps only a
 * fixed set of readable characters. The class is marked deprecated.
 */
package ru.torteza.io.util;

@Deprecated
public class HexUtils {

    public static byte toByte(int i) {
        // Keeps the low eight bits, so 200 becomes (byte) -56, and toUnsignedInt(-56) gives 200
        // back.
        return (byte) (i & 0xFF);
    }

    public static int toUnsignedInt(byte i) {
        return i & 0xFF;
    }

    public static byte[] fromHex(String hex) {
        // Spaces are removed first, so "0A FF" decodes to {0x0A, 0xFF}. With an odd digit count,
        // integer division drops the last digit.
        hex = hex.replaceAll(" ", "");
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < hex.length() / 2; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return data;
    }

    public static String toHexSpaced(byte[] in) {
        if (in == null) {
            return "";
        }
        String data = "";
        for (byte b : in) {
            // A space follows every byte, including the last one, for example "0A FF ".
            data += String.format("%02X ", b);
        }
        return data;
    }

    public static String formatHexByte(int b) {
        return String.format("0x%02X ", b);
    }

    public static String toHex(byte[] in) {
        if (in == null) {
            return "";
        }
        String data = "";
        for (byte b : in) {
            data += String.format("%02X", b);
        }
        return data;
    }

    public static boolean isPrintableChar(char c) {
        // Only ASCII letters, digits and the listed symbols count as printable. Tabs, line breaks
        // and accented letters do not.
        if ((c >= 'a') && (c <= 'z') || (c >= 'A') && (c <= 'Z') || (c >= '0') && (c <= '9')) {
            return true;
        } else {
            String other = "/-:.,_$%\\()[]<> ";
            return other.indexOf(c) >= 0;
        }
    }

    public static String toPrintableString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // The cast sign-extends, so bytes 0x80–0xFF become chars 0xFF80–0xFFFF. None of these
            // is printable, so they show as spaces.
            char c = (char) bytes[i];
            c = isPrintableChar(c) ? c : ' ';
            builder.append(c);
        }
        return builder.toString();
    }
}
