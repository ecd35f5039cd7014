/*
 * Caches one ResourceBundle per package of the context class in a map the caller supplies, loading
 * package plus name on first request.
 */
package ru.torteza.hdw;

import java.util.Map;
import java.util.ResourceBundle;

final class Util {

    private Util() {
    }

    /**
     * The lock is the Util class itself, and the map key ignores name.
     */
    static synchronized ResourceBundle getBundle(Map<String, ResourceBundle> bundles, Class context, String name) {
        if (context == null) {
            throw new NullPointerException("Context is null");
        }
        String pkg = context.getPackage().getName();
        ResourceBundle rb = bundles.get(pkg);
        if (rb == null) {
            rb = ResourceBundle.getBundle(pkg + name);
            bundles.put(pkg, rb);
        }
        return rb;
    }

}
