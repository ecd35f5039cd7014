/*
 * Stand-in for the passport reader SDK (Pr22.ECardReader). No reader device is available here: opening one
 * fails with PrIns.Exceptions.General, and whatever needs the device or its engine fails the same way.
 */
package Pr22;

import java.util.ArrayList;

import PrIns.Exceptions.General;

public class ECardReader {

    public Information getInfo() {
        throw new General("Card reader is not connected");
    }

    public ArrayList<String> getCards() {
        throw new General("Card reader is not connected");
    }

    public ECard connectCard(int index) {
        throw new General("Card reader is not connected");
    }

    public static class Information {
        public String getHwType() {
            throw new General("Card reader is not connected");
        }

        public String getVersion(char component) {
            throw new General("Card reader is not connected");
        }
    }
}
