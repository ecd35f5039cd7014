/*
 * Turns a numeric device error code into text from the package's messages resource bundle, which
 * is loaded once when the class initialises.
 */
package ru.torteza.hardware.bdm.grg6240;

import java.util.ResourceBundle;

public final class ErrorMessages {
    private static final ResourceBundle messages = ResourceBundle
            .getBundle(GrgResponse.class.getPackage().getName() + ".messages");

    public static String describeError(int errorCode) {
        // Example: 0x6905 gives the key error.6905. A missing key returns the key itself, so
        // callers still see the code.
        String key = "error." + String.format("%04X", errorCode);
        try {
            return messages.getString(key);
        } catch (Exception e) {
            return key;
        }
    }
}
