/*
 * Stand-in for the two-dimensional string vector of the document recognition SDK.
 */
package biz.garretec.smartid.swig;

import java.util.List;

public class g {
    private final List<f> items;

    g(List<f> items) {
        this.items = items;
    }

    /** Size. */
    public long b() {
        return items.size();
    }

    /** Vector at the index. */
    public f a(int index) {
        return items.get(index);
    }

    /** Releases the vector. */
    public void a() {
    }
}
