/*
 * Stand-in for the passport reader SDK (PrIns.Exceptions.EntryNotFound). No reader device is available here: opening one
 * fails with PrIns.Exceptions.General, and whatever needs the device or its engine fails the same way.
 */
package PrIns.Exceptions;

public class EntryNotFound extends General {
    public EntryNotFound(String message) {
        super(message);
    }
}
