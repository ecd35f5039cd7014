/*
 * Creates a CashDriver from a property table by picking a factory that ServiceLoader registered.
 * The static initializer fills the registry once, keyed by each factory's device type.
 * create(File) only loads the properties and delegates to create(Properties). That method checks
 * the 'type' and 'active' keys, then hands the whole table and the storage to the chosen factory.
 */
package ru.torteza.hdw.dev.cpd;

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

import ru.torteza.hdw.CreatingException;
import ru.torteza.storage.io.Serializator;

/**
 * фабрика CashDriver's
 * Создание частной CashDriver реализации по таблице свойств.
 * таблица свойств включает в себя  type и active.
 * <p>
 */
public class CashInFactory {

    private static Map<String, ImplementationFactory> factories;
    private static final Logger logger = LoggerFactory.getLogger("ru.torteza.hdw.dev.cpd.CashInFactory");

    public static CashDriver create(File configFile, Serializator storage) throws CreatingException {
        // try-with-resources closes the stream, and any read error, including a missing file, is
        // rethrown as CreatingException.
        try (InputStream fileStream = new FileInputStream(configFile)) {
            Properties props = new Properties();
            props.load(fileStream);
            return create(props, storage);
        } catch (IOException ex) {
            throw new CreatingException(ex);
        }
    }

    private static boolean isActive(Properties props) {
        // A missing 'active' key counts as active. Only a value equal to "true", ignoring case,
        // enables the driver, so "yes" or "1" counts as inactive.
        return "true".equalsIgnoreCase(props.getProperty("active", "true"));
    }

    public static CashDriver create(Properties props, Serializator storage) throws CreatingException {
        String type = props.getProperty("type");
        if (type == null || type.isEmpty()) {
            throw new CreatingException("Property 'type' is not found or empty");
        }
        if (!isActive(props)) {
            throw new CreatingException("Driver is not active");
        }
        // The type is trimmed only here, so a blank type such as " " passes the empty check and
        // then fails the lookup as ''.
        ImplementationFactory factory = findFactory(type.trim());
        return factory.create(props, storage);
    }

    private static ImplementationFactory findFactory(String type) throws CreatingException {
        ImplementationFactory factory = factories.get(type);
        if (factory == null) {
            throw new CreatingException("Factory for '" + type + "' is not found");
        }
        return factory;
    }

    private static Map<String, ImplementationFactory> loadFactories() {
        Map<String, ImplementationFactory> result = new TreeMap<>();
        for (ImplementationFactory factory : ServiceLoader.load(ImplementationFactory.class)) {
            // Entries go into a TreeMap keyed by type, so if two factories report the same type,
            // the one loaded later replaces the earlier one.
            result.put(factory.getDeviceDescription().getType(), factory);
        }
        return result;
    }

    static {
        factories = loadFactories();
    }

}
