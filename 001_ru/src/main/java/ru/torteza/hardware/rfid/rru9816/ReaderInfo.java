/*
 * Holds the version text, model type code and RF power of a reader as one immutable value; the
 * type has no getter and shows only in toString.
 */
package ru.torteza.hardware.rfid.rru9816;

/**
 * Reader version, model type and RF power as the reader reports them.
 */
public class ReaderInfo {
    private final String version;
    private final int type;
    private final int power;

    public ReaderInfo(String version, int type, int power) {
        this.version = version;
        this.type = type;
        this.power = power;
    }

    public String getVersion() {
        return version;
    }

    public int getPower() {
        return power;
    }

    @Override
    public String toString() {
        return "ReaderInfo{" +
                "version='" + version + '\'' +
                ", type=" + type +
                ", power=" + power +
                '}';
    }
}
