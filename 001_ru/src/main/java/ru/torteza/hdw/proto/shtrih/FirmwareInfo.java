/*
 * Immutable value of one firmware record with equality over all three fields. Version and date
 * keep the text form they are given and are not parsed, so two records whose dates are formatted
 * differently compare unequal.
 */
package ru.torteza.hdw.proto.shtrih;

import java.util.Objects;

/**
 * Firmware of the device or of its fiscal memory, as read from the long status: version "1.2",
 * build and build date "dd.mm.yy".
 */
public class FirmwareInfo {
    private final String version;
    private final int build;
    private final String date;

    public FirmwareInfo(String version, int build, String date) {
        this.version = version;
        this.build = build;
        this.date = date;
    }

    public String getVersion() {
        return version;
    }

    public int getBuild() {
        return build;
    }

    public String getDate() {
        return date;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Unlike getClass, instanceof also rejects null here and lets a subclass instance equal a
        // FirmwareInfo.
        if (!(o instanceof FirmwareInfo)) return false;
        FirmwareInfo that = (FirmwareInfo) o;
        // Objects.equals lets version or date be null on both sides and still match.
        return build == that.build && Objects.equals(version, that.version) && Objects.equals(date, that.date);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal records hash alike.
        return Objects.hash(version, build, date);
    }

    @Override
    public String toString() {
        return "FirmwareInfo{" + "version='" + version + '\'' + ", build=" + build + ", date='" + date + '\'' + '}';
    }
}
