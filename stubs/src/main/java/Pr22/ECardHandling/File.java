/*
 * Stand-in for the passport reader SDK (Pr22.ECardHandling.File). No reader device is available here: opening one
 * fails with PrIns.Exceptions.General, and whatever needs the device or its engine fails the same way.
 */
package Pr22.ECardHandling;

/** A file of the card, by its number. */
public class File {
    private final int id;

    public File(int id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "File " + id;
    }
}
