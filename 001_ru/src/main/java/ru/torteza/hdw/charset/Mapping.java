/*
 * Pairs a char-to-byte map for encoding with a byte-to-char map for decoding. Both maps are handed
 * out as they are, so every encoder and decoder of one charset shares them. toString shows no
 * contents.
 */
package ru.torteza.hdw.charset;

import java.util.Map;

class Mapping {
    private final Map<Character, Byte> encodeMap;
    private final Map<Byte, Character> decodeMap;

    public Mapping(final Map<Character, Byte> encodeMap, final Map<Byte, Character> decodeMap) {
        this.encodeMap = encodeMap;
        this.decodeMap = decodeMap;
    }

    public Map<Character, Byte> getEncodeMap() {
        return encodeMap;
    }

    public Map<Byte, Character> getDecodeMap() {
        return decodeMap;
    }

    @Override
    public String toString() {
        return "Mapping{}";
    }
}
