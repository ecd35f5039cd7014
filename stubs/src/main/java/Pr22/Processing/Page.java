/*
 * Stand-in for the passport reader SDK (Pr22.Processing.Page). No reader device is available here: opening one
 * fails with PrIns.Exceptions.General, and whatever needs the device or its engine fails the same way.
 */
package Pr22.Processing;

import Pr22.Imaging.DocImage;
import Pr22.Imaging.Light;
import PrIns.Exceptions.General;

/** A scanned page. */
public class Page {

    public DocImage select(Light light) {
        throw new General("Device is not connected");
    }
}
