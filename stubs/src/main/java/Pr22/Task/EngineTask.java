/*
 * Stand-in for the passport reader SDK (Pr22.Task.EngineTask). No reader device is available here: opening one
 * fails with PrIns.Exceptions.General, and whatever needs the device or its engine fails the same way.
 */
package Pr22.Task;

import java.util.ArrayList;
import java.util.List;

import Pr22.Processing.FieldReference;
import Pr22.Processing.FieldId;
import Pr22.Processing.FieldSource;

/** The fields an analysis looks for. */
public class EngineTask {
    private final List<FieldReference> fields = new ArrayList<>();

    public EngineTask add(FieldSource source, FieldId id) {
        fields.add(new FieldReference(source, id));
        return this;
    }
}
