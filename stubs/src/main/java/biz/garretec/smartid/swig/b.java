/*
 * Stand-in for the recognition result of the document recognition SDK: named string fields.
 */
package biz.garretec.smartid.swig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class b {
    private final Map<String, e> fields = new LinkedHashMap<>();

    /** Names of the string fields. */
    public f b() {
        return new f(new ArrayList<>(fields.keySet()));
    }

    /** The string field with this name. */
    public e a(String name) {
        e field = fields.get(name);
        if (field == null) {
            throw new RuntimeException("Field is not found: " + name);
        }
        return field;
    }

    /** Releases the result. */
    public void a() {
        fields.clear();
    }
}
