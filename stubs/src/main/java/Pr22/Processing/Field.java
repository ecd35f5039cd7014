/*
 * Stand-in for the passport reader SDK (Pr22.Processing.Field). No reader device is available here: opening one
 * fails with PrIns.Exceptions.General, and whatever needs the device or its engine fails the same way.
 */
package Pr22.Processing;

import Pr22.Imaging.RawImage;
import PrIns.Exceptions.General;

/** A field read from a document. */
public class Field {

    public String getStatus() {
        throw new General("Engine is not available");
    }

    public String getRawStringValue() {
        throw new General("Engine is not available");
    }

    public String getBestStringValue() {
        throw new General("Engine is not available");
    }

    public String getFormattedStringValue() {
        throw new General("Engine is not available");
    }

    public String getStandardizedStringValue() {
        throw new General("Engine is not available");
    }

    public BinData getBinaryValue() {
        throw new General("Engine is not available");
    }

    public RawImage getImage() {
        throw new General("Engine is not available");
    }
}
