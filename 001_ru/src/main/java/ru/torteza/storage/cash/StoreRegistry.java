/*
 * Static registry of box groups by device type and port, 0..4. getDevices reports only the group
 * on port 0 of each type.
 */
package ru.torteza.storage.cash;

import java.util.Map;
import java.util.TreeMap;

/**
 * Registration of devices
 */
public final class StoreRegistry {

    /**
     * Both levels are TreeMaps, so types and ports come out in ascending order.
     */
    private static final Map<Integer, Map<Integer, BoxGroup2>> devices = new TreeMap<>();

    public static void register(int type, BoxGroup2 boxGroup) {
        // Registers on port 0, the only port getDevices reads.
        register(type, 0, boxGroup);
    }

    public static synchronized void register(int type, int port, BoxGroup2 boxGroup) {
        if (boxGroup == null) {
            throw new NullPointerException("Store is null");
        }
        if (port < 0 || port > 4) {
            throw new IllegalArgumentException("Supported only 5 devices of the same type");
        }

        Map<Integer, BoxGroup2> ports = devices.get(type);
        if (ports == null) {
            ports = new TreeMap<>();
            devices.put(type, ports);
        }
        // A second registration on the same type and port replaces the first.
        ports.put(port, boxGroup);
    }

    public static synchronized Map<Integer, BoxGroup2> getDevices() {
        // Returns a new map, so callers cannot change the registry through it.
        Map<Integer, BoxGroup2> result = new TreeMap<>();
        for (Map.Entry<Integer, Map<Integer, BoxGroup2>> entry : devices.entrySet()) {
            if (entry.getValue() != null) {
                if (entry.getValue().get(0) != null) {
                    result.put(entry.getKey(), entry.getValue().get(0));
                }
            }
        }
        return result;
    }
}
