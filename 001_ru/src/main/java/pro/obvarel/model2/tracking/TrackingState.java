/*
 * Marks a tracking event as a positive fact (id 0) or a negative one (id 1).
 */
package pro.obvarel.model2.tracking;

public enum TrackingState {
    Positive(0),
    Negative(1);

    private final int id;

    TrackingState(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
