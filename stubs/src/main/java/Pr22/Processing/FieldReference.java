/*
 * Stand-in for the passport reader SDK (Pr22.Processing.FieldReference). No reader device is available here: opening one
 * fails with PrIns.Exceptions.General, and whatever needs the device or its engine fails the same way.
 */
package Pr22.Processing;

/** A field of a document by its source and id, named as the source and id run together. */
public class FieldReference {
    private final FieldSource source;
    private final FieldId id;

    public FieldReference(FieldSource source, FieldId id) {
        this.source = source;
        this.id = id;
    }

    @Override
    public String toString() {
        return source.name() + id.name();
    }
}
