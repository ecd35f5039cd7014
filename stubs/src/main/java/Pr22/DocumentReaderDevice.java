/*
 * Stand-in for the passport reader SDK (Pr22.DocumentReaderDevice). No reader device is available here: opening one
 * fails with PrIns.Exceptions.General, and whatever needs the device or its engine fails the same way.
 */
package Pr22;

import java.util.ArrayList;

import PrIns.Exceptions.General;

public class DocumentReaderDevice {

    /** Opens the device of this index in the list of connected devices. */
    public void useDevice(int index) {
        throw new General("Document reader device " + index + " is not connected");
    }

    public void addEventListener(Object listener) {
    }

    public DocScanner getScanner() {
        throw new General("Device is not connected");
    }

    public Engine getEngine() {
        throw new General("Device is not connected");
    }

    public String getDeviceName() {
        throw new General("Device is not connected");
    }

    public String getVersion(char component) {
        throw new General("Device is not connected");
    }

    public ArrayList<ECardReader> getReaders() {
        throw new General("Device is not connected");
    }

    /** Closes the device; nothing is open here. */
    public void close() {
    }
}
