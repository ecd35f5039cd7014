/*
 * Parses print data made of "~"-separated entries, each of three "^"-separated parts, into a map
 * from field number to the third part.
 */
package ru.torteza.pos.inpas2;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

class ResponseParser {

    static ResponseData parse(String text) {
        Map<Integer, String> map = new TreeMap<>();
        if (text == null || text.isBlank()) {
            return new ResponseData(map);
        }
        for (String pair : text.split("~")) {
            String[] bits = pair.split("\\^");
            // Entries without exactly three parts are skipped. Because split drops trailing empty
            // strings, "0xde^a^" has only two parts and is ignored.
            if (bits.length != 3) {
                continue;
            }
            String key = bits[0].trim().toLowerCase(Locale.ENGLISH);
            // The whole lowercased key must be "0x" plus one or two hex digits, so "0xde^a^b"
            // stores "b" under 222.
            if (key.matches("^0x[0-9a-f]{1,2}")) {
                map.put(Integer.parseInt(key.substring(2), 16), bits[2]);
            }

        }
        return new ResponseData(map);
    }
}
