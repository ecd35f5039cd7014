/*
 * Resolves box type codes and feature bit masks to names from the package's "boxes" resource
 * bundle, returning the lookup key itself when no entry exists. describeFeatures splits a mask
 * into single bits and joins the name that featureName gives for each set bit.
 */
package ru.ralriro.model.hardware;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class TypeFeatureNames {
    private static final ResourceBundle bundle = ResourceBundle.getBundle(
                    TypeFeatureNames.class.getPackage().getName() + ".boxes");

            private TypeFeatureNames() {
    }

    /**
     * E.g. type 2 looks up "type.2" and returns "type.2" itself if the bundle has no such entry.
     */
    public static String typeName(int type) {
        String key = "type." + type;
        try {
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    public static String describeFeatures(int code) {
        // A zero mask gives an empty string, not a placeholder.
        if (code == 0)
            return "";

        StringBuilder res = new StringBuilder();
        // Only the low seven bits (0x01 to 0x40) count; for code 0x03 the result is the names for
        // 0x0001 and 0x0002 separated by ", ".
        for (int i = 0; i < 7; i++) {
            int bit = 1 << i;
            if ((code & bit) > 0) {
                if (res.length() > 0)
                    res.append(", ");
                res.append(featureName(bit));
            }
        }
        return res.toString();
    }

    public static String featureName(int code) {
        // The key uses four hex digits, e.g. bit 0x40 gives "feature.0x0040".
        String key = "feature." + String.format("0x%04x", code);
        try {
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
