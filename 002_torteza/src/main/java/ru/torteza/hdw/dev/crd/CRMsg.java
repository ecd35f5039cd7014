/*
 * Turns numeric track error codes and card states into text from the "messages" bundle in this
 * package. If any lookup fails it falls back to a plain string.
 */
package ru.torteza.hdw.dev.crd;

import java.util.ResourceBundle;

public class CRMsg {

    private static final ResourceBundle bundle =
            ResourceBundle.getBundle(
                    CRMsg.class.getPackage().getName() + ".messages");

    private CRMsg() {
    }

    public static String get(int resultCode) {
        try {
            // Code 5 looks up the key error.track.5. If the key is missing, the result is "error
            // 5".
            return bundle.getString(String.format("error.track.%d", resultCode));
        } catch (Exception ex) {
            return String.format("error %d", resultCode);
        }
    }

    public static String getCardState(int state) {
        try {
            return bundle.getString(String.format("state.card.%d", state));
        } catch (Exception ex) {
            // Falls back to the state number as decimal text.
            return "" + state;
        }
    }
}
