package ru.torteza.hdw.proto.atol;

/**
 * Version of a device unit as reported by command 0x9d: version, subversion and build.
 */
public class VersionInfo {
    private final int version;
    private final int subversion;
    private final int build;

    public VersionInfo(int version, int subversion, int build) {
        this.version = version;
        this.subversion = subversion;
        this.build = build;
    }

    /**
     * Printable form, e.g. "3.0.4321".
     */
    public String getVersion() {
        return version + "." + subversion + "." + build;
    }

    public int getBuild() {
        return build;
    }

    @Override
    public String toString() {
        return "VersionInfo{" + getVersion() + '}';
    }
}
