/*
 * Creates scanner drivers from property files by looking up a factory by the type property.
 * Factories are discovered once through ServiceLoader when the class loads and kept in a map keyed
 * by each factory's type; createFromFile parses a file and passes it to createFromProperties,
 * which checks the type and active flag before delegating.
 */
package ru.torteza.hardware.scanner.factory;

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

import ru.torteza.hardware.scanner.ScannerCreatingException;
import ru.torteza.hardware.scanner.ScannerDriverProvider;

public final class ScannerFactoryRegistry {

    /**
     * Built during class initialisation; if two factories report the same type, the one iterated
     * later replaces the earlier.
     */
    private static Map<String, ImplementationFactory> factories = loadFactories();
    private static final Logger LOGGER = LoggerFactory.getLogger(ScannerFactoryRegistry.class);

    private ScannerFactoryRegistry() {
    }

    public static ScannerDriverProvider createFromFile(File file, File directory) throws ScannerCreatingException {
        try (InputStream is = new FileInputStream(file)) {
            Properties props = new Properties();
            props.load(is);
            return createFromProperties(props, directory);
        } catch (IOException ex) {
            throw new ScannerCreatingException(ex);
        }
    }

    private static boolean isActive(Properties props) {
        // A missing active property means enabled; any value other than true in any case, such as
        // yes or 1, disables the driver.
        return "true".equalsIgnoreCase(props.getProperty("active", "true"));
    }

    public static ScannerDriverProvider createFromProperties(Properties props, File directory)
            throws ScannerCreatingException {

        String type = props.getProperty("type");
        // The emptiness check runs before trimming, so a type of only spaces passes here and then
        // fails lookup as an empty key.
        if (type == null || type.isEmpty()) {
            throw new ScannerCreatingException("Property 'type' is not found or empty");
        }

        if (!isActive(props)) {
            throw new ScannerCreatingException("Driver is not active");
        }

        return findFactory(type.trim()).create(directory, props);
    }

    private static ImplementationFactory findFactory(final String type)
            throws ScannerCreatingException {
        final ImplementationFactory res = factories.get(type);
        if (res == null) {
            throw new ScannerCreatingException("Factory for '" + type + "' is not found");
        }
        return res;
    }

    private static Map<String, ImplementationFactory> loadFactories() {
        Map<String, ImplementationFactory> factories = new TreeMap<>();
        for (ImplementationFactory fact : ServiceLoader.load(ImplementationFactory.class)) {
            factories.put(fact.getDeviceDescription().getType(), fact);
        }
        return factories;
    }
}
