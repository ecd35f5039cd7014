/*
 * Stand-in for the passport reader SDK (Pr22.Util.CompatEnum). No reader device is available here: opening one
 * fails with PrIns.Exceptions.General, and whatever needs the device or its engine fails the same way.
 */
package Pr22.Util;

/** An enum value together with its numeric id. */
public class CompatEnum<T> {
    public final T value;
    private final int numId;

    public CompatEnum(T value, int numId) {
        this.value = value;
        this.numId = numId;
    }

    public int getNumId() {
        return numId;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
