/*
 * Indexes factories of one interface by device type string. Loader finds every implementation of
 * the given interface with ServiceLoader, keys each by its description's type in a sorted map and
 * wraps the map; getFactory then looks a type up.
 */
package ru.torteza.hardware.lookup;

import java.util.Map;
import java.util.ServiceLoader;
import java.util.TreeMap;

public class DeviceFactoryMap<T extends DeviceFactory> {

    public static final class Loader {

        public static <T extends DeviceFactory>  DeviceFactoryMap<T>  load(Class<T> factoryClass) {

            if (factoryClass == null) throw new IllegalArgumentException("Class must be set");

            TreeMap<String, T> map = new TreeMap<>();
            ServiceLoader<T> serviceLoader = ServiceLoader.load(factoryClass);
            for (T factory : serviceLoader) {
                String type = factory.getDeviceDescription().getType();
                // Two factories with the same type fail the whole load instead of one silently
                // replacing the other.
                if (map.put(type, factory) != null)
                    throw new RuntimeException("Device with type=" + type + " already exist");
            }

            return new DeviceFactoryMap<>(map);
        }
    }

    private final Map<String, T> factories;

    public DeviceFactoryMap(Map<String, T> factories) {
        if (factories == null) throw new IllegalArgumentException("Factories is null");
        this.factories = factories;
    }

    public T getFactory(String type) {
        if (type == null || type.isEmpty()) throw new IllegalArgumentException("Type must be set");
        // Returns null for a type with no registered factory.
        return factories.get(type);
    }
}
