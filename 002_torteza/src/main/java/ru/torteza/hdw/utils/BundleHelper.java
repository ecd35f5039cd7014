/*
 * Loads a resource bundle by base name for the default locale, returning null instead of throwing
 * when none is found.
 */
package ru.torteza.hdw.utils;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class BundleHelper {

    private BundleHelper() {
    }

    public static ResourceBundle getBundle(String path) {
        try {
            return ResourceBundle.getBundle(path);
        } catch (MissingResourceException ex) {
            return null;
        }
    }

}
