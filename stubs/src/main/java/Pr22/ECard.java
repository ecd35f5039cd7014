/*
 * Stand-in for the passport reader SDK (Pr22.ECard). No reader device is available here: opening one
 * fails with PrIns.Exceptions.General, and whatever needs the device or its engine fails the same way.
 */
package Pr22;

import java.util.ArrayList;

import Pr22.ECardHandling.AuthProcess;
import Pr22.ECardHandling.File;
import Pr22.Processing.BinData;
import Pr22.Util.CompatEnum;
import PrIns.Exceptions.General;

public class ECard {

    public CompatEnum<AuthProcess> getNextAuthentication(boolean previousFailed) {
        throw new General("Card is not connected");
    }

    public void authenticate(CompatEnum<AuthProcess> process, BinData input, int selector) {
        throw new General("Card is not connected");
    }

    public ArrayList<CompatEnum<?>> getApplications() {
        throw new General("Card is not connected");
    }

    public ArrayList<File> getFiles() {
        throw new General("Card is not connected");
    }

    public BinData getFile(File file) {
        throw new General("Card is not connected");
    }

    /** Ends the card connection; none is open here. */
    public void disconnect() {
    }
}
