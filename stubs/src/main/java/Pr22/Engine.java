/*
 * Stand-in for the passport reader SDK (Pr22.Engine). No reader device is available here: opening one
 * fails with PrIns.Exceptions.General, and whatever needs the device or its engine fails the same way.
 */
package Pr22;

import Pr22.Processing.BinData;
import Pr22.Processing.Document;
import Pr22.Processing.Page;
import Pr22.Task.EngineTask;
import PrIns.Exceptions.General;

public class Engine {

    public Information getInfo() {
        throw new General("Engine is not available");
    }

    public Document analyze(Page page, EngineTask task) {
        throw new General("Engine is not available");
    }

    public Document analyze(BinData data) {
        throw new General("Engine is not available");
    }

    public static class Information {
        public String getVersion(char component) {
            throw new General("Engine is not available");
        }

        public String getRequiredLicenseDate() {
            throw new General("Engine is not available");
        }
    }
}
