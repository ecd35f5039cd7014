/*
 * Stand-in for the passport reader SDK (Pr22.DocScanner). No reader device is available here: opening one
 * fails with PrIns.Exceptions.General, and whatever needs the device or its engine fails the same way.
 */
package Pr22;

import Pr22.Imaging.PagePosition;
import Pr22.Processing.Page;
import PrIns.Exceptions.General;

public class DocScanner {

    public Information getInfo() {
        throw new General("Device is not connected");
    }

    public Page scan(Pr22.Task.DocScannerTask task, PagePosition position) {
        throw new General("Device is not connected");
    }

    public Page getPage(int index) {
        throw new General("Device is not connected");
    }

    public static class Information {
        public boolean isCalibrated() {
            throw new General("Device is not connected");
        }

        public String getVersion(char component) {
            throw new General("Device is not connected");
        }
    }
}
