/*
 * Extracts the comma-separated number pair from ASCII text of the form Em-Marine[hex] N,N. Any
 * other input is returned as trimmed text.
 */
package ru.torteza.hdw.dev.rfid.converter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.torteza.io.ByteUtil;

public class EmMarineConverter implements Converter {

    //                          Em-Marine[LENGTH] some-id-0,some-id-1
    private static final String EM_MARINE_ANY = ".*Em-Marine\\[[\\da-fA-F]+\\] \\d+,\\d+.*";
    private static final String EM_MARINE = ".*Em-Marine\\[[\\da-fA-F]+\\] (\\d+,\\d+).*";

    @Override
    public String convert(byte[] data) {
        final String str = ByteUtil.AsciiUtil.toAscii(data).trim();
        if (str.matches(EM_MARINE_ANY)) {
            // EM_MARINE_ANY must first match the whole string; the grouped pattern then extracts
            // the pair, e.g. "Em-Marine[1A] 12,345" gives "12,345".
            final Pattern regex = Pattern.compile(EM_MARINE);
            final Matcher matcher = regex.matcher(str);
            if (matcher.find()) {
                return matcher.group(1).trim();
            }
        }
        return str;
    }
}
