/*
 * Builds and caches per-encoding character tables from the properties resource res/<encoding>.map
 * next to this class. Each two-hex-digit key names a byte, and the first character of its value is
 * the character that byte decodes to. The encoding direction for that character can point at a
 * different byte.
 */
package ru.torteza.hdw.charset;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.commons.io.IOUtils;

class Loader {
	private static final Map<String, Mapping> CACHE = new HashMap<>();

	private Loader() {
	}

	/**
	 * Synchronized so that concurrent first requests for one encoding load it only once. A missing
	 * resource, or an IOException, still caches an empty Mapping.
	 */
	public static synchronized Mapping getMapping(String encoding) {
		Mapping m = CACHE.get(encoding);
		if (m != null)
			return m;
		m = loadMapping(encoding);
		CACHE.put(encoding, m);
		return m;
	}

	private static Mapping loadMapping(String encoding) {
		Map<Character, Byte> direct = new TreeMap<>();
		Map<Byte, Character> reverse = new TreeMap<>();
		Properties prop = new Properties();
		InputStream io = Loader.class.getResourceAsStream("res/" + encoding + ".map");
		if (io != null) {
			try {
				prop.load(io);
				for (String key : prop.stringPropertyNames()) {
					if (key.matches("[0-9a-fA-F]{2}")) {
						byte bt = (byte) Integer.parseInt(key, 16);
						String val = prop.getProperty(key);
						char ch = val.charAt(0);
						reverse.put(bt, ch);
						// If the character string is itself a property key, its hex value is the
						// byte to encode to. For example, 41=B and B=42 decode 0x41 to B but
						// encode B to 0x42.
						direct.put(ch, prop.containsKey(val)
								? (byte) Integer.parseInt(prop.getProperty(val), 16) : bt);
					}
				}
			} catch (IOException ex) {
			} finally {
				IOUtils.closeQuietly(io);
			}
		}
		return new Mapping(direct, reverse);
	}
}
