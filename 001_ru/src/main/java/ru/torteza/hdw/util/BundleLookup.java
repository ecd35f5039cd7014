/*
 * Returns the resource bundle for a base name in the default locale, or null instead of throwing
 * MissingResourceException when none exists.
 */
package ru.torteza.hdw.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class BundleLookup {
    public static ResourceBundle findBundle(String baseName) {
        try {
            return ResourceBundle.getBundle(baseName);
        } catch (MissingResourceException ex) {
            return null;
        }
    }
}
