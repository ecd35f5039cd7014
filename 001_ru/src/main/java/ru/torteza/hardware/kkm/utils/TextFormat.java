/*
 * Pads, cuts and repeats strings for fixed-width text lines.
 */
package ru.torteza.hardware.kkm.utils;

public final class TextFormat {

    /**
     * Null becomes blank, a run of dashes becomes a full-width rule, longer text is cut to
     * printWidth ending in "..", shorter text is space-padded; "Total" at width 8 gives "Total
     * ".
     */
    public static String fit(String s, int printWidth) {

        if (s == null) s = "";

        if (s.matches("\\-+")) return repeat('-', printWidth);
        if (s.length() > printWidth) {
            s = s.substring(0, printWidth - 2) + "..";
        } else if (s.length() < printWidth) {
            StringBuilder sb = new StringBuilder(s);
            while (sb.length() < printWidth) {
                sb.append(' ');
            }
            s = sb.toString();
        }
        return s;
    }

    /**
     * Text no longer than len is kept; longer text is cut to len characters ending in "..".
     */
    public static String truncate(String s, int len) {

        if (len < 10) throw new IllegalArgumentException("Len must be great 2");

        if (s == null) s = "";
        if (s.length() > len) s = s.substring(0, len - 2) + "..";

        return s;
    }

    public static String repeat(char ch, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            sb.append(ch);
        }
        return sb.toString();
    }
}
