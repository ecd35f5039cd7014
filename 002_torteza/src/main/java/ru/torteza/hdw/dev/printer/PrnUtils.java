/*
 * Static helpers for the printer package: the supported tag set read from a resource bundle, and
 * File objects for barcode and logo names under fixed relative directories.
 */
package ru.torteza.hdw.dev.printer;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;

public class PrnUtils {

    private PrnUtils() {
    }

    /**
     * Loaded during class initialisation, so a missing bundle makes the class unusable.
     */
    private static final ResourceBundle bundle =
            ResourceBundle.getBundle(PrnUtils.class.getPackage().getName() + ".resources");
    private static Set<String> tags;

    /**
     * Built once under the class lock from the comma-separated "tags" entry. Spaces around commas
     * are kept, and every caller receives the same mutable set.
     */
    public static synchronized Set<String> getSupportedTags() {
        if (tags == null) {
            tags = new HashSet<>();
            tags.addAll(Arrays.asList(bundle.getString("tags").split(",")));
        }
        return tags;
    }

    public static File getBarcodePath(String name) {
        return new File("data/barcode/", name);
    }

    public static File getLogoPath(String name) {
        return new File("res/templates/logo/", name);
    }

}
