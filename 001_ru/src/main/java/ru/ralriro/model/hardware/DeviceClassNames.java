/*
 * Maps numeric device class codes to three-letter short codes held in a static map, and to display
 * names looked up in the package's "messages" resource bundle under keys "class.<code>". Both
 * lookups are static and need no setup beyond class loading, which fills the map and loads the
 * bundle.
 */
package ru.ralriro.model.hardware;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

public final class DeviceClassNames {
    private static final ResourceBundle bundle = ResourceBundle.getBundle(
            DeviceClassNames.class.getPackage().getName() + ".messages");

    /**
     * Keyed by device class code and filled only in the static block below; being package-private,
     * it can also be read or changed directly by code in the same package.
     */
    static final Map<Integer, String> classNames = new HashMap<>();

    static {
        classNames.put(3, "bvr");
        classNames.put(3, "bvr");
        classNames.put(4, "cvr");
        classNames.put(16, "bdm");
        classNames.put(18, "cdm");
        classNames.put(0, "pos");
        classNames.put(1, "ipp");
        classNames.put(2, "kkm");
        classNames.put(10, "bar");
        classNames.put(7, "crd");
        classNames.put(15, "cvd");
        classNames.put(23, "wcm");
        classNames.put(50, "bcm");
        classNames.put(51, "ptr");
        classNames.put(5, "wdt");
        classNames.put(6, "mod");
        classNames.put(8, "epp");
        classNames.put(11, "pxm");
        classNames.put(6, "mod");
        classNames.put(60, "rly");
        classNames.put(61, "tkt");
        classNames.put(62, "dpt");
        classNames.put(70, "dsc");
        classNames.put(71, "scl");
        classNames.put(72, "sgn");
        classNames.put(73, "fsc");
    }

    /**
     * Returns null for any code not put in the static block, e.g. 9.
     */
    public static String getShortCode(int deviceClass) {
        return classNames.get(deviceClass);
    }

    /**
     * Builds the key "class.<code>", e.g. 16 gives "class.16"; any exception from the bundle
     * lookup, a missing key included, yields the literal "unknown" rather than the key.
     */
    public static String getClassName(int deviceClass) {
        String k = "class." + deviceClass;
        try {
            return bundle.getString(k);
        } catch (Exception e) {
            return "unknown";
        }
    }
}
