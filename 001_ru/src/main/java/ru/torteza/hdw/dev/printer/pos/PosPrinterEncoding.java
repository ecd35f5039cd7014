package ru.torteza.hdw.dev.printer.pos;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import ru.torteza.hdw.util.BundleLookup;

public class PosPrinterEncoding {

    private static Map<Character, Character> replaces;
    private static String encoding;

    /**
     * Gets default printer encoding. A system property can be used to
     * override default "866" encoding value.
     *
     * @return printer encoding
     */
    public static synchronized String getEncoding() {
        if (encoding == null) {
            String value = trimToNull(System.getProperty("ralriro.hdw.posprinter.encoding"));
            encoding = isValidCharset(value) ? value : "866";
        }
        return encoding;
    }

    /**
     * Gets replaces used for all printers. A system property can
     * be used to add replace symbols.
     *
     * <p>Property value is a comma separated list of character pairs, for example:
     * <pre>
     *      ab,cd,ef
     *      // outgoing characters 'a', 'c' and 'e' will be replaced by 'b','d' and 'f'
     * </pre>
     *
     * @return map of replaces
     */
    public static synchronized Map<Character, Character> getReplaces() {
        if (replaces == null) {
            Map<Character, Character> map = new HashMap<Character, Character>();
            String property = System.getProperty("ralriro.hdw.posprinter.replaces");
            if (property != null) {
                for (String x : property.split(",")) {
                    if (x.length() == 2) {
                        map.put(x.charAt(0), x.charAt(1));
                    }
                }
            }
            // try to load built-in replaces map
            if (Boolean.parseBoolean(System.getProperty("printer.replaces.internal"))) {
                ResourceBundle bundle = BundleLookup.findBundle(PosPrinterEncoding.class.getPackage().getName() + ".fonts.replace");
                if (bundle != null) {
                    for (String key : bundle.keySet()) {
                        String value = bundle.getString(key);
                        if (!value.isEmpty()) {
                            map.put(key.charAt(0), value.charAt(0));
                        }
                    }
                }
            }
            // Callers get an unmodifiable view.
            replaces = Collections.unmodifiableMap(map);
        }
        return replaces;
    }

    private static boolean isValidCharset(String encoding) {
        if (encoding == null || encoding.isEmpty()) {
            return false;
        }
        try {
            // Illegal or unsupported names make this throw, and any Throwable counts as invalid.
            Charset.forName(encoding);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    private static String trimToNull(String s) {
        return s == null ? null : s.trim();
    }
}
