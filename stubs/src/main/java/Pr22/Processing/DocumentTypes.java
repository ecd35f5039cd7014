/*
 * Stand-in for the passport reader SDK (Pr22.Processing.DocumentTypes). No reader device is available here: opening one
 * fails with PrIns.Exceptions.General, and whatever needs the device or its engine fails the same way.
 */
package Pr22.Processing;

/** Names of document codes. */
public final class DocumentTypes {

    private DocumentTypes() {
    }

    public static String getName(int code) {
        return "Document " + code;
    }
}
