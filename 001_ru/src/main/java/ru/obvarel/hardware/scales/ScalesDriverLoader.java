/*
 * Turns a properties file or Properties object into a WeighingDevice. It checks the 'type' and
 * 'active' keys, then passes the properties to the ImplementationFactory registered for that type.
 * Factories are collected once, at class initialization, from ServiceLoader into a map that every
 * call shares.
 */
package ru.obvarel.hardware.scales;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScalesDriverLoader {

	/**
	 * Filled before any method runs; if two factories report the same type, only the one loaded
	 * last is kept.
	 */
	private static Map<String, ImplementationFactory> factories = loadFactories();

	private static final Logger log = LoggerFactory.getLogger("ru.obvarel.hardware.scales.ObvarelScalesFactory");

	public static WeighingDevice createFromFile(File file) throws ScalesCreatingException {
		try (InputStream is = new FileInputStream(file)) {
			Properties properties = new Properties();
			properties.load(is);
			return createFromProperties(properties);
		} catch (IOException ex) {
			throw new ScalesCreatingException(ex);
		}
	}

	private static boolean isActive(Properties properties) {
		// A missing key counts as active, and any value other than 'true' in any case, such as
		// 'yes' or '1', disables the driver.
		return "true".equalsIgnoreCase(properties.getProperty("active", "true"));
	}

	public static WeighingDevice createFromProperties(Properties properties) throws ScalesCreatingException {
		final String type = properties.getProperty("type");
		if ((type == null) || type.isEmpty()) {
			throw new ScalesCreatingException("Property 'type' is not found or empty");
		}
		if (!isActive(properties)) {
			throw new ScalesCreatingException("Driver is not active");
		}
		// The empty check sees the untrimmed value, so a type made only of spaces passes it and
		// then fails here as not found.
		return findFactory(type.trim()).create(properties);
	}

	private static ImplementationFactory findFactory(String type) throws ScalesCreatingException {
		ImplementationFactory f = factories.get(type);
		if (f == null) {
			throw new ScalesCreatingException("Factory for '" + type + "' is not found");
		}
		return f;
	}

	// Factories are discovered via ServiceLoader and keyed by their device type
	private static Map<String, ImplementationFactory> loadFactories() {
		Map<String, ImplementationFactory> result = new TreeMap<>();
		for (ImplementationFactory f : ServiceLoader.load(ImplementationFactory.class)) {
			result.put(f.getDeviceDescription().getType(), f);
		}
		return result;
	}

}
