/*
 * Stand-in for the fiscal-printer vendor driver (ru.atol.drivers10.fptr.Fptr). No fiscal register is
 * attached here: settings and parameters are kept, but opening the connection and every JSON task
 * fail with a "no connection" error, as the driver reports when the device does not answer.
 */
package ru.atol.drivers10.fptr;

import java.util.HashMap;
import java.util.Map;

public class Fptr {
    private static final int NO_CONNECTION = 2;

    private final Map<Integer, String> params = new HashMap<>();
    private String settings;
    private int errorCode;
    private String errorDescription = "";

    public int setSettings(String settings) {
        this.settings = settings;
        return ok();
    }

    public int open() {
        return fail("No connection to device, settings: " + settings);
    }

    public boolean isOpened() {
        return false;
    }

    public int close() {
        return ok();
    }

    public void setParam(int param, String value) {
        params.put(param, value);
    }

    public String getParamString(int param) {
        String value = params.get(param);
        return value != null ? value : "";
    }

    public int processJson() {
        return fail("No connection to device");
    }

    public int errorCode() {
        return errorCode;
    }

    public String errorDescription() {
        return errorDescription;
    }

    private int ok() {
        errorCode = 0;
        errorDescription = "";
        return 0;
    }

    private int fail(String description) {
        errorCode = NO_CONNECTION;
        errorDescription = description;
        return -1;
    }
}
