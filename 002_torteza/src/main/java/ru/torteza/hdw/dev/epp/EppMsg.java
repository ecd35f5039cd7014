/*
 * Maps pinblock error codes to text from the package's messages resource bundle.
 */
package ru.torteza.hdw.dev.epp;

import java.util.ResourceBundle;

public class EppMsg {

    private static final ResourceBundle bundle = ResourceBundle.getBundle(EppMsg.class.getPackage().getName() + ".messages");

    public static String getPinblockError(int error) {
        try {
            // A code without an entry falls back to text such as "error 7".
            return bundle.getString(String.format("error.pinblock.%d", error));
        } catch (Exception ex) {
            return String.format("error %d", error);
        }
    }
}
