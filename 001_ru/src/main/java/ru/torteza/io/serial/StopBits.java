/*
 * Lists the stop-bit settings. Each code is ten times the stop-bit count (10, 15, 20), which lets
 * 1.5 be passed as an integer. value(String) matches the names "1", "1.5" and "2" exactly.
 */
package ru.torteza.io.serial;

public enum StopBits {

    One(10, "1"), OneHalf(15, "1.5"), Two(20, "2");

    private final int code;
    private final String name;

    StopBits(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public static StopBits value(String name) {
        if ((name == null) || (name.isEmpty())) {
            throw new IllegalArgumentException("name is required");
        }
        for (StopBits sb : values()) {
            if (sb.getName().equals(name)) {
                return sb;
            }
        }
        throw new IllegalArgumentException("name is wrong");
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
