/*
 * Keeps one process-wide map from description to factory, filled once when the class loads with
 * every DeviceFactory that ServiceLoader finds.
 */
package ru.torteza.hardware.lookup;

import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.TreeSet;

import ru.torteza.hardware.search.Probe;

public final class DeviceRegistry {

    private static final Map<DeviceDescription, DeviceFactory> factories;

    static {
        factories = new HashMap<>();
        ServiceLoader<DeviceFactory> serviceLoader = ServiceLoader.load(DeviceFactory.class);
        for (DeviceFactory factory : serviceLoader) {
            DeviceDescription desc = factory.getDeviceDescription();
            // Descriptions with equal category and type collide, and the duplicate makes class
            // initialisation fail.
            if (factories.put(desc, factory) != null)
                throw new RuntimeException("Device with desc=" + desc + " already exist");
        }
    }

    /**
     * Builds a new sorted set on each call, ordered by category then type.
     */
    public static Set<DeviceDescription> getDescriptions() {
        Set<DeviceDescription> ts = new TreeSet<>();
        for (DeviceFactory f : factories.values()) {
            ts.add(f.getDeviceDescription());
        }
        return ts;
    }

    /**
     * Scans every factory and asks the matching one for a new probe; a null or unknown description
     * gives null.
     */
    public static Probe findSearchable(DeviceDescription desc) {

        if (desc == null) return null;

        for (DeviceFactory f : factories.values()) {
            if (f.getDeviceDescription().equals(desc)) return f.createSearchable();
        }

        return null;
    }

}
