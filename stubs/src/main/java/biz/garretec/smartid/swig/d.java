/*
 * Stand-in for the session settings of the document recognition SDK: the enabled document types
 * as masks ("*" is every type). No type or mode is supported without the native engine.
 */
package biz.garretec.smartid.swig;

import java.util.ArrayList;
import java.util.List;

public class d {
    private final List<String> enabled = new ArrayList<>();

    /** Enabled document types. */
    public f b() {
        return new f(new ArrayList<>(enabled));
    }

    /** Enables the document types matching the mask. */
    public void a(String mask) {
        enabled.add(mask);
    }

    /** Disables the document types matching the mask. */
    public void b(String mask) {
        if ("*".equals(mask)) {
            enabled.clear();
        } else {
            enabled.remove(mask);
        }
    }

    /** Supported document types, grouped. */
    public g c() {
        return new g(new ArrayList<>());
    }

    /** Available modes. */
    public f d() {
        return new f(new ArrayList<>());
    }

    /** Releases the settings. */
    public void a() {
    }
}
