/*
 * Stand-in for the string vector of the document recognition SDK.
 */
package biz.garretec.smartid.swig;

import java.util.List;

public class f {
    private final List<String> items;

    f(List<String> items) {
        this.items = items;
    }

    /** Size. */
    public long b() {
        return items.size();
    }

    /** Item at the index. */
    public String a(int index) {
        return items.get(index);
    }

    /** Releases the vector. */
    public void a() {
    }
}
