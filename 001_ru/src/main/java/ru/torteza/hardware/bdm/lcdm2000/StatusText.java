/*
 * Turns the two status bytes into readable text for the state-change log, looking up each set bit
 * in the package message bundle.
 */
package ru.torteza.hardware.bdm.lcdm2000;

import java.util.ResourceBundle;

class StatusText {
    private static final ResourceBundle messages = ResourceBundle.getBundle(StatusText.class.getPackage().getName() + ".messages");

    public static String describe(DeviceStatus status) {
        return "S0: " + describeBits(0, status.getSensor0()) + ", S1: " + describeBits(1, status.getSensor1());
    }

    private static String describeBits(int side, int bits) {
        // Exactly 0x80 reads as "OK"; otherwise only bits 0 to 6 are named. On side 1, 0x82 gives
        // the text for key "sensor1.0x02" alone, 0 gives an empty string, and a missing key is
        // returned as is.
        if (bits == 0x80) {
            return "OK";
        }
        String r = "";
        for (int i = 0; i < 7; i++) {
            int m = (1 << i);
            if ((bits & m) > 0) {
                r += (r.isEmpty() ? "" : ", ") + sensorMessage(side, m);
            }
        }
        return r;
    }

    private static String sensorMessage(int side, int value) {
        String key = "sensor" + side + "."+String.format("0x%02x", value);
        try {
            return messages.getString(key);
        } catch (Exception ex){
            return key;
        }
    }
}
