/*
 * Reads integer settings from system properties once per name and caches them. It falls back to
 * the default on unparsable text and clamps the value into a range.
 */
package ru.torteza.daemon.app;

import java.util.HashMap;
import java.util.Map;

public final class IntSettings {

	private static final Map<String, Integer> cache = new HashMap<String, Integer>();

	public static final int getServicePort() {
		return getIntSetting("app.srvport", 2301, 2000, 65000);
	}

	/**
	 * Synchronized so that concurrent first reads keep the plain HashMap cache consistent.
	 */
	private static synchronized int getIntSetting(final String name,
			final int defaultValue, final int min, final int max) {
		Integer value = cache.get(name);
		if (value == null) {
			value = readIntSetting(name, defaultValue, min, max);
			cache.put(name, value);
		}
		return value;
	}

	private static int readIntSetting(String name, int defaultValue, int min,
			int max) {
		int value;
		try {
			String str = readProperty(name, Integer.toString(defaultValue));
			value = Integer.parseInt(str);
		} catch (NumberFormatException e) {
			value = defaultValue;
		}
		return clamp(value, min, max);
	}

	private static int clamp(int value, int min, int max) {
		// A bound of zero or less disables that side. For the port, app.srvport=80 gives 2000,
		// 70000 gives 65000 and abc gives the default 2301.
		if (min > 0 && value < min) {
			return min;
		}
		if (max > 0 && value > max) {
			return max;
		}
		return value;
	}

	private static String readProperty(String name, String defaultValue) {
		String value = System.getProperty(name, defaultValue);
		return value == null ? value : value.trim();
	}
}
