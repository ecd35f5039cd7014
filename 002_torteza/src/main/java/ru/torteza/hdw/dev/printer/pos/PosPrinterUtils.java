/*
 * Reads printer text settings from system properties and caches them in static fields: the default
 * charset, the set of allowed charsets and a character replacement map. Each getter is static
 * synchronized on the class. It builds its value on the first call and returns the same
 * unmodifiable object after that, so later changes to the properties have no effect.
 */
package ru.torteza.hdw.dev.printer.pos;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

import ru.torteza.hdw.utils.BundleHelper;

public class PosPrinterUtils {
	
	private static Map<Character, Character> replaces;
    private static Set<String> encodings;
    private static String encoding;

    /**
     * Builds a sorted set that always contains the default encoding. Entries from the
     * comma-separated printer.encodings list are trimmed, and entries that Charset.forName rejects
     * are dropped without notice.
     */
    public static synchronized Set<String> getEncodings() {
        if (encodings == null){
            Set<String> res = new TreeSet<String>();
            res.add(getDefaultEncoding());
            String encs = System.getProperty("printer.encodings");
            if (encs != null){
                for (String enc : encs.split(",")){
                    enc = normalize(enc);
                    if (isValid(enc)){
                        res.add(enc);
                    }
                }
            }
            encodings = Collections.unmodifiableSet(res);
        }
        return encodings;
    }

    public static synchronized String getDefaultEncoding() {
        if (encoding == null){
            String enc = normalize(System.getProperty("printer.encoding"));
            // Falls back to "866" when the property is missing, blank or names an unsupported
            // charset. The fallback itself is not validated.
            encoding = isValid(enc) ? enc : "866";
        }
        return encoding;
    }

    public static synchronized Map<Character, Character> getReplaceMap() {
        if (replaces == null){
            Map<Character, Character> res = new HashMap<Character, Character>();
            String repl = System.getProperty("printer.replaces");
            if (repl != null){
                for (String str: repl.split(",")){
                    // Each item must be exactly two characters, source then replacement. For
                    // example, "ab,cd" maps a to b and c to d. Items are not trimmed, so " ab" is
                    // three characters long and is skipped.
                    if (str.length() == 2){
                        res.put(str.charAt(0), str.charAt(1));
                    }                    
                }
            }
            String useReplace = System.getProperty("printer.replaces.internal");
            // Bundle entries are added after the property entries, so the bundle value wins when
            // both define the same key. Only the first character of each key and each value is
            // used.
            if (Boolean.parseBoolean(useReplace)) {
                String path = PosPrinterUtils.class.getPackage().getName() + ".fonts.replace";
                ResourceBundle bundle = BundleHelper.getBundle(path);
                if (bundle != null) {
                    for (String key : bundle.keySet()) {
                        String alternative = bundle.getString(key);
                        if (!alternative.isEmpty()) {
                            res.put(key.charAt(0), alternative.charAt(0));
                        }
                    }
                }
            }
            replaces  = Collections.unmodifiableMap(res);
        }
        return replaces;
    }

    private static boolean isValid(String enc) {
        if (enc == null || enc.isEmpty()){
            return false;
        }
        try {
            Charset.forName(enc);
            return true;
        } catch (Throwable ex){
            return false;
        }
    }

    private static String normalize(String encoding){
        return encoding == null ? null : encoding.trim();
    }
}
