/*
 * Creates signaller drivers from Properties, given directly or loaded from a file. Implementations
 * are discovered once, at class initialization, through ServiceLoader and are keyed by their
 * device type. createFromProperties checks the type and active properties, then hands the whole
 * property set to the matching ImplementationFactory. Every failure surfaces as
 * SignallerCreatingException.
 */
package pro.obvarel.hardware.signaling;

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

/**
 * Factory for signaller
 */
public class ObvarelSignallerFactory {
    private static Map<String, ImplementationFactory> factories = loadFactories();
    private static final Logger logger = LoggerFactory.getLogger(
            "pro.obvarel.hardware.signaling.ObvarelSignallerFactory");

    /**
     * Создать сигнальный драйвер из файла с настройками
     *
     * @param file файл с настройками
     * @return драйвер сигнальной стойки
     * @throws SignallerCreatingException если что-то пошло не так
     */
    public static SignallerProvider createFromFile(File file) throws SignallerCreatingException {
        // Try-with-resources closes the stream on every path; a missing file or read error becomes
        // SignallerCreatingException with the IOException as cause.
        try (InputStream in = new FileInputStream(file)) {
            Properties properties = new Properties();
            properties.load(in);

            return createFromProperties(properties);
        } catch (IOException e) {
            throw new SignallerCreatingException(e);
        }
    }

    private static boolean isActive(Properties props) {
        // A missing active property counts as true; only a value equal to true, ignoring case,
        // enables the driver, so yes or 1 disable it.
        return "true".equalsIgnoreCase(props.getProperty("active", "true"));
    }

    /**
     * Создать драйвер сигнальной стойки из настроек
     *
     * @param props настройки драйвера
     * @return драйвер сигнальной стойки
     * @throws SignallerCreatingException если что-то пошло не так
     */
    public static SignallerProvider createFromProperties(Properties props) throws SignallerCreatingException {
        String type = props.getProperty("type");
        // type is checked before active, so a set without type reports the missing type even when
        // active is false. The emptiness test uses the raw value, so a value of spaces passes here
        // and is trimmed to an empty key that no factory matches.
        if (type != null && !type.isEmpty()) {
            if (!isActive(props)) {
                throw new SignallerCreatingException("Driver is not active");
            } else {
                return findFactory(type.trim()).create(props);
            }
        } else {
            throw new SignallerCreatingException("Property 'type' is not found or empty");
        }
    }

    private static ImplementationFactory findFactory(String type) throws SignallerCreatingException {
        ImplementationFactory factory = factories.get(type);
        if (factory == null) {
            throw new SignallerCreatingException("Factory for '" + type + "' is not found");
        } else {
            return factory;
        }
    }

    private static Map<String, ImplementationFactory> loadFactories() {
        Map<String, ImplementationFactory> res = new TreeMap<>();
        for (ImplementationFactory factory: ServiceLoader.load(ImplementationFactory.class)){
            // If two factories report the same type, the one loaded later replaces the earlier
            // one; TreeMap lookups need an exact, case-sensitive match.
            res.put(factory.getDeviceDescription().getType(), factory);
        }

        return res;
    }
}
