/*
 * Stand-in for the passport reader SDK (Pr22.Imaging.DocImage). No reader device is available here: opening one
 * fails with PrIns.Exceptions.General, and whatever needs the device or its engine fails the same way.
 */
package Pr22.Imaging;

import PrIns.Exceptions.General;

/** One image of a scanned page. */
public class DocImage {

    public DocImage docView() {
        throw new General("Device is not connected");
    }

    public RawImage getImage() {
        throw new General("Device is not connected");
    }
}
