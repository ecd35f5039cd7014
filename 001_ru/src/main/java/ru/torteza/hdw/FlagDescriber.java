/*
 * Turns an int of flags into readable text using keys under a prefix in the context package's
 * .flags bundle. A prefix.value.{HEX} entry for the exact value wins. Otherwise, each of the
 * lowest count bits that is also set in the hex mask adds its .1 text when the bit is set. When
 * drops is true, a clear bit adds its .0 text instead. The parts are joined by the divider, a
 * comma by default. Bad numbers or missing keys give WRONG_KEY.
 */
package ru.torteza.hdw;

import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class FlagDescriber {

    /**
     * Keyed by package name and filled through the synchronized BundleCache.getBundle, so each
     * package's bundle loads once.
     */
    private static final Map<String, ResourceBundle> bundleCache = new HashMap<String, ResourceBundle>();

    public static String describe(Class context, String keyPref, int flags) {
        ResourceBundle resource = BundleCache.getBundle(bundleCache, context, ".flags");
        try {
            int bitq, bm;
            boolean drop;
            String divider, ifDrop, key;

            bitq = Integer.parseInt(resource.getString(keyPref + ".count"));
            bm = Integer.parseInt(resource.getString(keyPref + ".mask"), 16);
            drop = resource.containsKey(keyPref + ".drops") ? Boolean.parseBoolean(resource.getString(keyPref + ".drops")) : false;
            divider = getOptional(resource, keyPref + ".divider", ",");

            // Uppercase hex without leading zeros, so flags 10 looks up prefix.value.A.
            key = keyPref + ".value." + String.format("%X", flags);
            if (resource.containsKey(key)) {
                return resource.getString(key);
            }

            StringBuilder builder = new StringBuilder();

            // Example with count=3, mask=5, flags=1, drops=false: bits 1 and 4 are examined. Bit 1
            // is set and adds prefix.1.1. Bit 4 is clear and is skipped.
            for (int bit = 1, i = 0; i < bitq; i++, bit <<= 1) {
                if ((bit & bm) != 0) {

                    boolean mat = (bit & flags) != 0;

                    ifDrop = null;
                    if (mat) {
                        ifDrop = resource.getString(keyPref + "." + String.format("%X", bit) + ".1");
                    } else if (drop) {
                        // With drops on, every clear masked bit needs a .0 key; a missing one
                        // turns the whole result into WRONG_KEY.
                        ifDrop = resource.getString(keyPref + "." + String.format("%X", bit) + ".0");
                    }

                    if (ifDrop != null) {
                        if (builder.length() != 0) {
                            builder.append(divider);
                        }
                        builder.append(ifDrop);
                    }
                }
            }
            return builder.toString();
        } catch (NumberFormatException | MissingResourceException ex) {
            ex.printStackTrace();
            return "WRONG_KEY";
        }
    }

    private static String getOptional(ResourceBundle resource, String key, String def) {
        if (resource.containsKey(key)) {
            return resource.getString(key);
        } else {
            return def;
        }
    }
}
