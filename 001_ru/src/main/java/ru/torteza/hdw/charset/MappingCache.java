/*
 * Loads a charset's byte mapping from a properties resource on first request and keeps it for the
 * life of the class loader. getMapping is synchronized, so concurrent first requests for the same
 * name load it only once. loadMapping builds the decode direction from two-digit hex keys and the
 * encode direction from the same entries, with optional per-character overrides. A missing
 * resource yields empty maps, and that empty result is cached too.
 */
package ru.torteza.hdw.charset;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import ru.torteza.hdw.util.StreamCloser;

/**
 * Кэш отображений.
 * <p>
 * Служит для хранения однажды загруженных данных
 * для кодировок.
 */
class MappingCache {
    private static final Map<String, Mapping> cache = new HashMap<>();

    private MappingCache() { }

    /**
     * The name doubles as the cache key and as the resource file stem, for example "SL857" reads
     * res/SL857.map next to this class.
     */
    public static synchronized Mapping getMapping(String type) {
        Mapping result = cache.get(type);

        if (result != null) {
            return result;
        }

        result = loadMapping(type);
        cache.put(type, result);

        return result;
    }

    private static Mapping loadMapping(final String charsetName) {
        final Map<Byte, Character> forward = new TreeMap<>();
        final Map<Character, Byte> backward = new TreeMap<>();

        final Properties properties = new Properties();
        final InputStream source = MappingCache.class.getResourceAsStream("res/" + charsetName + ".map");

        if (source != null) {
            try {
                properties.load(source);
                // Only keys of exactly two hex digits define byte codes. Any other key is read
                // only as an override target in the check below.
                for (final String key : properties.stringPropertyNames()) {
                    if (key.matches("[0-9a-fA-F]{2}")) {

                        // Two hex digits give 0..255, and the cast stores the high half as
                        // negative bytes, e.g. "C8" is 200, which becomes -56.
                        byte code = (byte) Integer.parseInt(key, 16);
                        String value = properties.getProperty(key);

                        char ch = value.charAt(0);

                        forward.put(code, ch);

                        byte backCode;

                        // If the character text is itself a key, its value names the byte to
                        // encode to. For example, with 80=x, 81=x and x=80, both bytes decode to
                        // 'x' and 'x' encodes to 0x80. Without an override, when several bytes map
                        // to one character, the last key iterated wins.
                        if (properties.containsKey(value)) {
                            backCode = (byte) Integer.parseInt(properties.getProperty(value), 16);
                        } else {
                            backCode = code;
                        }

                        backward.put(ch, backCode);
                    }
                }
            } catch (IOException ignore) {
            } finally {
                StreamCloser.closeQuietly(source);
            }
        }

        // The argument order matches the constructor: the char-to-byte map is the encode map and
        // the byte-to-char map is the decode map.
        return new Mapping(backward, forward);
    }
}
