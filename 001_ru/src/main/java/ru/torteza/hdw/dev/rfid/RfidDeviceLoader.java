/*
 * Builds RFID device objects from either a YAML file or a properties file. At class load,
 * ServiceLoader finds every ImplementationFactory and indexes it by its device type. Each parsed
 * entry gets a sequential number and is handed to the factory for its type. The YAML path throws
 * on any invalid or unknown entry. The properties path logs unreadable files and unknown types and
 * returns whatever devices it managed to build.
 */
package ru.torteza.hdw.dev.rfid;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.TreeMap;
import java.util.regex.PatternSyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.Constructor;

import ru.torteza.hdw.CreatingException;

public final class RfidDeviceLoader {

    private static final Logger LOG = LoggerFactory.getLogger(RfidDeviceLoader.class);

    private RfidDeviceLoader() {
    }

    public static List<RfidDevice> loadYaml(File config) throws CreatingException {
        // The Constructor binds the document root to Configuration, so top-level keys map to its
        // properties.
        Yaml yaml = new Yaml(new Constructor(Configuration.class));
        List<RfidDevice> deviceList = new LinkedList<>();
        try (FileInputStream io = new FileInputStream(config)) {
            Configuration configuration = yaml.load(io);
            // An empty YAML document loads as null and yields an empty list.
            if (configuration == null) {
                return deviceList;
            }
            // All entries are validated before any factory runs, so a bad last entry stops the
            // load before any device is built.
            configuration.validate();
            if (configuration.getDevices() != null) {
                int number = 0;
                for (RfidConfiguration cfg : configuration.getDevices()) {
                    // Numbers follow list order from 0, e.g. the third entry gets 2, replacing any
                    // number given in the file.
                    cfg.setNumber(number++);
                    ImplementationFactory descr = factories.get(cfg.getType());
                    if (descr == null) {
                        throw new CreatingException("Factory for type '" + cfg.getType() + "' is not found");
                    }
                    RfidDevice device = descr.create(cfg);
                    deviceList.add(device);
                }
            }
        } catch (IOException | PatternSyntaxException e) {
            // IO and regex syntax failures are wrapped; a CreatingException from validation or a
            // factory passes through unchanged.
            throw new CreatingException(e);
        }
        return deviceList;
    }

    public static List<RfidDevice> loadProperties(File config) throws CreatingException {
        if (config == null) {
            throw new IllegalArgumentException("Configuration file is null");
        }
        // A missing, unreadable or zero-length file is not an error: it is logged and an empty
        // list is returned.
        if (config.canRead() && config.length() > 0) {
            try (InputStream io = new FileInputStream(config)) {
                Properties properties = new Properties();
                properties.load(io);
                return parseProperties(properties);
            } catch (IOException e) {
                // IO errors are logged rather than thrown, so the method falls through to the
                // empty list.
                LOG.error("Error on load", e);
            }
        } else {
            LOG.warn("File '{}' is not found", config.getAbsolutePath());
        }
        return new LinkedList<>();
    }

    private static List<RfidDevice> parseProperties(Properties properties) throws CreatingException {
        List<RfidDevice> deviceList = new LinkedList<>();
        int number = 0;
        // Reads type.N and port.N for N from 0 to 9 and stops at the first index missing either.
        // E.g. with entries 0 and 2 but not 1, only index 0 is read.
        while (number < 10) {
            String type = "type." + number;
            String p = "port." + number;
            String power = "power." + number;
            String typeValue = properties.getProperty(type, "").trim();
            String portValue = properties.getProperty(p, "").trim();
            String strPower = properties.getProperty(power);
            Integer powerValue;
            if (strPower != null) {
                // power.N is trimmed and parsed before the type and port check, so a non-numeric
                // value throws NumberFormatException even at the index that ends the scan.
                powerValue = Integer.parseInt(strPower.trim());
            } else {
                powerValue = null;
            }
            if (typeValue.isEmpty() || portValue.isEmpty()) {
                LOG.info("Key '{}' or '{}' is not found, break", type, p);
                break;
            }
            ImplementationFactory descr = factories.get(typeValue);
            // An unknown type is logged and skipped, but N still advances, so later entries keep
            // their own index as their number.
            if (descr == null) {
                LOG.error("Factory for type '{}' is not found", typeValue);
            } else {
                RfidConfiguration cfg = new RfidConfiguration(typeValue, portValue, powerValue, number);
                // A CreatingException from the factory is not caught and aborts the whole parse.
                RfidDevice device = descr.create(cfg);
                deviceList.add(device);
            }
            number++;
        }
        return deviceList;
    }

    /**
     * Filled once during static initialisation. A factory whose type matches an earlier one
     * replaces it in the map.
     */
    private static Map<String, ImplementationFactory> factories = loadFactories();

    private static Map<String, ImplementationFactory> loadFactories() {
        // TreeMap keeps types sorted by natural order, so a null type key would make put throw
        // NullPointerException.
        final Map<String, ImplementationFactory> map = new TreeMap<>();
        for (ImplementationFactory factory : ServiceLoader.load(ImplementationFactory.class)) {
            map.put(factory.getDeviceDescription().getType(), factory);
        }
        return map;
    }
}
