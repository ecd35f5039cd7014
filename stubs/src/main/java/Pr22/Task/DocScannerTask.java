/*
 * Stand-in for the passport reader SDK (Pr22.Task.DocScannerTask). No reader device is available here: opening one
 * fails with PrIns.Exceptions.General, and whatever needs the device or its engine fails the same way.
 */
package Pr22.Task;

import java.util.ArrayList;
import java.util.List;

import Pr22.Imaging.Light;

/** The lights to scan a page with. */
public class DocScannerTask {
    private final List<Light> lights = new ArrayList<>();

    public DocScannerTask add(Light light) {
        lights.add(light);
        return this;
    }
}
