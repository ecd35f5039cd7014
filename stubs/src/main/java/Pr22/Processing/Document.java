/*
 * Stand-in for the passport reader SDK (Pr22.Processing.Document). No reader device is available here: opening one
 * fails with PrIns.Exceptions.General, and whatever needs the device or its engine fails the same way.
 */
package Pr22.Processing;

import java.util.ArrayList;

import PrIns.Exceptions.General;

/** The result of an analysis: the fields found. */
public class Document {

    public Variant toVariant() {
        throw new General("Engine is not available");
    }

    public String getStatus() {
        throw new General("Engine is not available");
    }

    public ArrayList<FieldReference> getFields() {
        throw new General("Engine is not available");
    }

    public ArrayList<FieldReference> getFields(FieldReference filter) {
        throw new General("Engine is not available");
    }

    public Field getField(FieldReference reference) {
        throw new General("Engine is not available");
    }

    public Field getField(FieldSource source, FieldId id) {
        throw new General("Engine is not available");
    }
}
