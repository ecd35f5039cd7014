/*
 * Stand-in for the passport reader SDK (Pr22.Processing.BinData). No reader device is available here: opening one
 * fails with PrIns.Exceptions.General, and whatever needs the device or its engine fails the same way.
 */
package Pr22.Processing;

import java.nio.charset.StandardCharsets;

/** Binary data passed to and from the SDK. */
public class BinData {
    private byte[] data = new byte[0];

    public BinData setString(String value) {
        data = value.getBytes(StandardCharsets.UTF_8);
        return this;
    }
}
