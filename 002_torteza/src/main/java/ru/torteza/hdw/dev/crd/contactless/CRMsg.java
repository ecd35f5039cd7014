/*
 * Turns result codes and card states into text from this package's messages bundle, using keys
 * error.track.N and state.card.N, and falls back to "error N" or the bare number when a lookup
 * fails.
 */
package ru.torteza.hdw.dev.crd.contactless;

import java.util.ResourceBundle;

public class CRMsg {

    /**
     * Loaded once at class initialization; a missing bundle fails the class load instead of
     * reaching the fallbacks.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle(CRMsg.class.getPackage().getName() + ".messages");

    public static String get(int resultCode) {
        try {
            return bundle.getString(String.format("error.track.%d", resultCode));
        } catch (Exception ex) {
            return String.format("error %d", resultCode);
        }
    }

    public static String getCardState(int state) {
        try {
            return bundle.getString(String.format("state.card.%d", state));
        } catch (Exception ex) {
            return state + "";
        }
    }

}
