/*
 * Builds a POS driver from a properties file, picking the implementation by its 'type' property
 * among the factories that ServiceLoader finds when the class loads. When no real driver comes
 * out, callers still get a handle: a stub in state MISSING when the file is absent or marked
 * inactive, and CREATING_ERROR when reading or building fails.
 */
package ru.torteza.pos;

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

import ru.ralriro.model.hardware.DeviceState;
import ru.torteza.pos.stub.StubDriver;

public final class PosFactory {
    private static Map<String, ImplementationFactory> factories = loadFactories();

    /**
     * Static fields initialise in order, so factories is loaded before log exists; loadFactories
     * must not use log.
     */
    private static final Logger log = LoggerFactory.getLogger("ru.torteza.pos.TortezaPosFactory");

    public static PosHandle createDevice(File propertiesFile, File dataDir) {
        return createDeviceWithConfig(propertiesFile, dataDir, new DefaultBusinessDay());
    }

    public static PosHandle createDeviceWithConfig(File propertiesFile, File dataDir, BusinessDayConfig businessDayConfig) {
        // Without a properties file, or with active=false, control falls through to the MISSING
        // stub below.
        if (propertiesFile.exists()) {
            try {
                try (InputStream in = new FileInputStream(propertiesFile)) {
                    Properties properties = new Properties();
                    properties.load(in);
                    if (isActive(properties)) {
                        return createFromProperties(properties, dataDir, businessDayConfig);
                    }
                }
            } catch (IOException | PosCreatingException e) {
                log.error("Error on create driver", e);
                log.info("Create stub with 'MISSING' state");
                return createStub(DeviceState.STATE_CREATING_ERROR);
            }
        }
        log.info("Create stub with 'MISSING' state");
        return createStub(DeviceState.STATE_MISSING);
    }

    private static PosHandle createStub(int state) {
        // The stub properties pass the PosProperties checks: contact only, close time 2200,
        // position 2.
        return new StubDriver("ralriro-stub",
                new PosProperties("ralriro", true, false, 2200, 2), state);
    }

    private static boolean isActive(Properties properties) {
        // A missing 'active' key counts as true, and case is ignored, so 'TRUE' also enables.
        return "true".equalsIgnoreCase(properties.getProperty("active", "true"));
    }

    public static PosHandle createFromProperties(Properties prop, File dataDir, BusinessDayConfig businessDayConfig) throws PosCreatingException {
        String type = prop.getProperty("type");
        if (type == null || type.isEmpty()) {
            throw new PosCreatingException("Property 'type' is not found or empty");
        }
        if (!isActive(prop)) {
            throw new PosCreatingException("Driver is not active");
        }
        // Emptiness is checked before trimming, so a type of spaces only ends in the 'not found'
        // error with an empty name.
        ImplementationFactory factory = getFactory(type.trim());
        return factory.create(dataDir, prop, businessDayConfig);
    }

    private static ImplementationFactory getFactory(String type) throws PosCreatingException {
        final ImplementationFactory factory = factories.get(type);
        if (factory == null) {
            throw new PosCreatingException("Factory for '" + type + "' is not found");
        }
        return factory;
    }

    private static Map<String, ImplementationFactory> loadFactories() {
        Map<String, ImplementationFactory> map = new TreeMap<>();
        ServiceLoader<ImplementationFactory> loader = ServiceLoader.load(ImplementationFactory.class);
        for (ImplementationFactory factory : loader) {
            // Factories are keyed by device type; when two report the same type, the one loaded
            // later wins.
            map.put(factory.getDeviceDescription().getType(), factory);
        }
        return map;
    }
}
