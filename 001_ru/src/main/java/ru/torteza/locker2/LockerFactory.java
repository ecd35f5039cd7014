/*
 * Builds a Locker from a properties file or a Properties object. It picks the
 * ImplementationFactory whose getType matches the 'type' property, from factories found through
 * ServiceLoader when the class is loaded. Creation is refused when 'type' is missing or empty or
 * when 'active' is not "true".
 */
package ru.torteza.locker2;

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

@SuppressWarnings("unused")
public final class LockerFactory
{
    private LockerFactory() {}

    /**
     * The map is filled once, during class initialisation, and is keyed by each factory's getType.
     * If two factories report the same type, the one loaded later replaces the earlier.
     */
    private static Map<String, ImplementationFactory> factories = loadFactories();

    private static final Logger logger = LoggerFactory.getLogger(LockerFactory.class);

    public static Locker create(File configFile) throws LockerCreatingException
    {
        if (configFile == null) {
            throw new IllegalArgumentException("File is null");
        }
        // canRead is false both for a missing file and for an unreadable one, and the message says
        // "not found" in either case.
        if (!configFile.canRead()) {
            throw new LockerCreatingException("Config file '" + configFile.getAbsolutePath() + "' is not found");
        }
        try (InputStream is = new FileInputStream(configFile)) {
            Properties properties = new Properties();
			// Properties.load from an InputStream decodes the file as ISO 8859-1.
			properties.load(is);

            return create(properties);
        } catch (IOException e) {
            throw new LockerCreatingException(e);
        }
    }

    /**
     * Создаёт объект реализации драйвера.
     * @param properties параметры для создания объекта реализации драйвера. Должны содержать валидное значение для ключа 'type'
     * @return объект для управления Длокером.
     * @throws LockerCreatingException только если есть ошибка в параметрах.
     */
    public static Locker create(Properties properties) throws LockerCreatingException
    {
        String type = properties.getProperty("type");
        if (type==null || type.isEmpty()) {
            throw new LockerCreatingException("Property 'type' is not found or empty");
        }
        // A missing 'active' key counts as active. Any value other than "true", ignoring case
        // (such as "yes" or "1"), blocks creation even when the type is valid.
        if (!isDriverActive(properties)) {
            throw new LockerCreatingException("Driver is not active");
        }

        // Only surrounding whitespace is removed before lookup, so the type must otherwise match a
        // factory's getType exactly, including case.
        type = type.trim();
        ImplementationFactory factory = factories.get(type);
        if (factory==null) {
            throw new LockerCreatingException("Factory for '" + type + "' is not found");
        }

        return factory.create(properties);
    }

    private static Map<String, ImplementationFactory> loadFactories()
    {
        Map<String, ImplementationFactory> result = new TreeMap<>();
        Iterable<ImplementationFactory> serviceLoader = ServiceLoader.load(ImplementationFactory.class);
        for (ImplementationFactory factory: serviceLoader){
            // Each factory instance that ServiceLoader finds is registered under the type string
            // it reports.
            result.put(factory.getType(), factory);
        }
        return result;
    }

    private static boolean isDriverActive(Properties prop)
    {
        // The default is "true" when the key is absent.
        String active = prop.getProperty("active", "true");
        return "true".equalsIgnoreCase(active);
    }

}
