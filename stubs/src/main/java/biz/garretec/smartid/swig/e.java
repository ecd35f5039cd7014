/*
 * Stand-in for a string field of the document recognition SDK: a name and its value.
 */
package biz.garretec.smartid.swig;

public class e {
    private final String name;
    private final String value;

    e(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /** Field name. */
    public String b() {
        return name;
    }

    /** Field value in UTF-8. */
    public String c() {
        return value;
    }
}
