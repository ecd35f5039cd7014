/*
 * Turns device state codes and flag bit masks into readable text through the package's "messages"
 * resource bundle. describeDevice joins stateName and describeFlags as "name[flags]", and every
 * lookup goes through localize, which falls back to the key itself so a missing translation shows
 * the raw key.
 */
package ru.ralriro.model.hardware;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class DeviceStateTexts {
    private DeviceStateTexts() {
    }

    private static final ResourceBundle bundle = ResourceBundle.getBundle(
            DeviceStateTexts.class.getPackage().getName() + ".messages");

    /**
     * A missing key returns the key unchanged, so a non-null key always gives non-null text.
     */
    public static String localize(String key) {
        try {
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    public static String describeDevice(DeviceState state) {
        if (state == null) {
            return null;
        }
        return stateName(state.getDeviceClass(), state.getState()) + '[' +
                describeFlags(state.getDeviceClass(), state.getFlags()) + ']';
    }

    public static String stateName(int deviceClass, int state) {
        // States of zero or below share a class-independent key: state 0 gives "state.0", while
        // class 3 with state 2 gives "state.3.2".
        return localize("state." + (state <= 0 ? "" : deviceClass + ".") + state);
    }

    public static String describeFlags(int deviceClass, int flags) {
        // A zero mask reads "OK" without any bundle lookup.
        if (flags == 0)
            return "OK";

        StringBuilder res = new StringBuilder();
        // Only bits 0 to 15 are examined and higher bits are ignored; e.g. flags 0x0005 for class
        // 7 appends the names for bit 0x0001 then 0x0004, joined by ", ".
        for (int i = 0; i < 16; i++) {
            int bit = 1 << i;
            if ((flags & bit) > 0) {
                if (res.length() > 0)
                    res.append(", ");
                res.append(flagName(deviceClass, bit));
            }
        }
        return res.toString();
    }

    public static String flagName(int deviceClass, int code) {
        // The bit is formatted as four lowercase hex digits, e.g. class 7 and bit 4 give the key
        // "flag.7.0x0004".
        return localize("flag." + deviceClass + "." + String.format("0x%04x", code));
    }
}
