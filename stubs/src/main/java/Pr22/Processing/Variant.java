/*
 * Stand-in for the passport reader SDK (Pr22.Processing.Variant). No reader device is available here: opening one
 * fails with PrIns.Exceptions.General, and whatever needs the device or its engine fails the same way.
 */
package Pr22.Processing;

/** A value of the SDK's own types. */
public class Variant {
    private final int value;

    public Variant(int value) {
        this.value = value;
    }

    public int toInt() {
        return value;
    }
}
