/*
 * Static helpers that derive card-number forms for PIN blocks, receipts and logs from a 16 to 18
 * character PAN, and pull the holder field out of track 1 data. Each PAN method calls checkPan
 * first, so null input or a bad length fails before any substring is taken.
 */
package ru.torteza.hdw.dev.epp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CardUtil {

    private static final String MASK12 = "************";
    private static final String MASK6 = "******";

    private CardUtil() {
    }

    public static String getPanForIso0(String pan) {
        checkPan(pan);
        // Takes the 12 characters before the last one, e.g. "1234567890123456" gives
        // "0000456789012345".
        return "0000" + pan.substring(pan.length() - 13, pan.length() - 1);
    }

    public static String getPanForDoc(String pan) {
        checkPan(pan);
        // A 16-character PAN gives 12 stars plus its last four characters.
        return getMaskByLen(pan.length() - 4) + pan.substring(pan.length() - 4);
    }

    public static String getPan64(String pan) {
        checkPan(pan);
        // Keeps the first six and last four characters, so 16 characters get 6 stars and 18
        // characters get 8.
        return pan.substring(0, 6)
                + getMaskByLen(pan.length() - 10)
                + pan.substring(pan.length() - 4);
    }

    public static String getClient(String track1) {
        if (track1 == null) {
            throw new NullPointerException("track1");
        }
        // Captures the text between the first two carets, made of word characters, dots, hyphens,
        // slashes and spaces; with no match, an empty string is returned.
        Matcher m = Pattern.compile("\\^((\\w|\\.|-|/| )+)\\^").matcher(track1);
        if (m.find()) {
            return m.group(1).trim();
        } else {
            return "";
        }
    }

    private static String getMaskByLen(int len) {
        if (len == 12) {
            return MASK12;
        } else {
            // Starts from 12 or 6 stars and pads up to len, so any len below 6 still yields six
            // stars.
            StringBuilder sb = new StringBuilder(len > 12 ? MASK12 : MASK6);
            while (sb.length() < len) {
                sb.append('*');
            }
            return sb.toString();
        }
    }

    private static void checkPan(String pan) {
        if (pan == null) {
            throw new NullPointerException("Pan");
        }
        if (pan.length() < 16 || pan.length() > 18) {
            throw new IllegalArgumentException("Pan length must be in range [16..18] symbols");
        }
    }
}
