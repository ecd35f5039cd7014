/*
 * Static helpers: a tag set read lazily from the package's "resources" bundle, files in fixed
 * relative barcode and logo directories, and quote normalisation.
 */
package ru.torteza.hdw.dev.printer;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;

public class PrinterUtils {

    private static final ResourceBundle bundle =
            ResourceBundle.getBundle(PrinterUtils.class.getPackage().getName() + ".resources");
    private static Set<String> tags;

    private PrinterUtils() {}

    /**
     * Built once, on the first call, under the class lock. Entries are split on commas without
     * trimming. Every caller receives the same mutable set.
     */
    public static synchronized Set<String> getTags() {
        if (tags == null) {
            tags = new HashSet<String>();
            tags.addAll(Arrays.asList(bundle.getString("tags").split(",")));

        }
        return tags;
    }

    /**
     * The path is relative to the working directory.
     */
    public static File barcodeFile(String name) {
        return new File("data/barcode/", name);
    }

    public static File logoFile(String name) {
        return new File("res/templates/logo/", name);
    }

    // Replaces guillemets with plain double quotes
    public static String normalizeQuotes(String source) {
        // Null and empty input are returned unchanged.
        return ((source == null) || source.isEmpty()) ? source : source.replace('«', '"').replace('»', '"');
    }
}
