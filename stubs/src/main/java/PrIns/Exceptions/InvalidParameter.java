/*
 * Stand-in for the passport reader SDK (PrIns.Exceptions.InvalidParameter). No reader device is available here: opening one
 * fails with PrIns.Exceptions.General, and whatever needs the device or its engine fails the same way.
 */
package PrIns.Exceptions;

public class InvalidParameter extends General {
    public InvalidParameter(String message) {
        super(message);
    }
}
