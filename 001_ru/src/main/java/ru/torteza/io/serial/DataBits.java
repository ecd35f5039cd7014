/*
 * Lists the serial data-bit counts. Each count has an integer code passed to the native line setup
 * and a text name used for parsing and display.
 */
package ru.torteza.io.serial;

public enum DataBits {

    Five(5, "5"), Six(6, "6"), Seven(7, "7"), Eight(8, "8");

    private final int code;
    private final String name;

    DataBits(int code, String name) {
        this.code = code;
        this.name = name;
    }

    /**
     * Matches the name text exactly, so "7" gives Seven. " 7", "07" or an unknown count throw
     * IllegalArgumentException, and so do null and empty.
     */
    public static DataBits value(String name) {
        if ((name == null) || (name.isEmpty())) {
            throw new IllegalArgumentException("name is required");
        }
        for (DataBits db : values()) {
            if (db.getName().equals(name)) {
                return db;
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
