/*
 * Static entry point that turns a properties file, or a Properties object, into a fiscal device.
 * Implementations are discovered once, during class initialization, through ServiceLoader and
 * stored by the type from their device description. create checks the 'type' property first and
 * the 'active' property second, then delegates to the factory registered for that type.
 */
package pro.obvarel.hardware.fiscalizator;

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

@SuppressWarnings("WeakerAccess")
public class ObvarelFiscalizatorFactory {


    /**
     * Filled once during class initialization, so providers added later are not seen. If two
     * providers report the same type, the one loaded later replaces the earlier one.
     */
    private static Map<String, ImplementationFactory> factories = loadFactories();

    private static final Logger log = LoggerFactory.getLogger("ru.obvarel.hardware.fiscalizator.ObvarelFiscalizatorFactory");


    /**
     * Create driver from properties file
     */
    public static FiscalizatorDevice create(File file) throws FiscalizatorCreatingException {
        // The stream closes on every path. Any IOException, including a missing file or a
        // malformed escape in the file, becomes a FiscalizatorCreatingException.
        try (InputStream stream = new FileInputStream(file)) {
            Properties properties = new Properties();
            properties.load(stream);
            return create(properties);
        } catch (IOException e) {
            throw new FiscalizatorCreatingException(e);
        }
    }


    /**
     * Checks if driver is active
     * @param props
     * @return true if property 'active' value is "true". Default values - "true"
     */
    private static boolean isActive(Properties props) {
        // A missing 'active' property counts as true. Only "true" in any letter case passes, so
        // "yes" or "1" disables the driver.
        return "true".equalsIgnoreCase(props.getProperty("active", "true"));
    }

    /**
     * Create any driver from properties
     * @see ImplementationFactory for details
     */
    public static FiscalizatorDevice create(Properties props) throws FiscalizatorCreatingException {
        //noinspection Duplicates
        String type = props.getProperty("type");
        // The emptiness check runs before trimming, so a type of "  " passes here and then fails
        // the lookup as not found.
        if (type == null || type.isEmpty()) {
            throw new FiscalizatorCreatingException("Property 'type' is not found or empty");
        }
        if (!isActive(props)) {
            throw new FiscalizatorCreatingException("Driver is not active");
        }
        // The type is trimmed before lookup, but the keys are stored as the providers report them.
        // The lookup is case-sensitive because TreeMap uses natural String order, so " x " finds
        // the key "x" but not "X".
        ImplementationFactory factory = findFactory(type.trim());
        return factory.create(props);
    }


    private static ImplementationFactory findFactory(String type) throws FiscalizatorCreatingException {
        ImplementationFactory factory = factories.get(type);
        if (factory == null) {
            throw new FiscalizatorCreatingException("Factory for '" + type + "' is not found");
        }
        return factory;
    }

    private static Map<String, ImplementationFactory> loadFactories() {
        Map<String, ImplementationFactory> result = new TreeMap<>();
        ServiceLoader<ImplementationFactory> factories = ServiceLoader.load(ImplementationFactory.class);
        for (ImplementationFactory factory : factories) {
            // A provider whose description or type is null makes this call or put throw, and that
            // failure breaks class initialization.
            result.put(factory.getDeviceDescription().getType(), factory);
        }
        return result;
    }

}
