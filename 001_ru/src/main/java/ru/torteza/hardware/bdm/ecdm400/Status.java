/*
 * Decoded status reply: two device flag bytes plus the four CassetteStatus entries. EcdmDevice
 * compares successive instances with equals to decide whether to re-report state, so equality
 * covers both flag bytes and the cassette list element by element, while toString shows only the
 * flag bytes.
 */
package ru.torteza.hardware.bdm.ecdm400;

import java.util.List;

public class Status {

    private final int flags0;
    private final int flags1;
    private final List<CassetteStatus> cassettes;

    public Status(int flags0, int flags1, List<CassetteStatus> cassettes) {
        this.flags0 = flags0;
        this.flags1 = flags1;
        this.cassettes = cassettes;
    }

    public int getFlags0() {
        return flags0;
    }

    public int getFlags1() {
        return flags1;
    }

    public List<CassetteStatus> getCassettes() {
        return cassettes;
    }

    @Override
    public String toString() {
        // Cassettes are left out here; EcdmDevice logs each one on its own line.
        return "Status{" + "flags0=" + String.format("%02x", flags0) + ", flags1=" + String.format(
                "%02x",
                flags1) + '}';
    }

    @Override
    public int hashCode() {
        int hash = 3;
        hash = 89 * hash + flags0;
        hash = 89 * hash + flags1;
        hash = 89 * hash + (this.cassettes != null ? this.cassettes.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Status other = (Status) obj;
        if (this.flags0 != other.flags0) {
            return false;
        }
        if (this.flags1 != other.flags1) {
            return false;
        }
        // The same list, or both null, counts as equal; otherwise List.equals compares the
        // cassettes in order through CassetteStatus.equals.
        if (this.cassettes != other.cassettes && (this.cassettes == null || !this.cassettes.equals(
                other.cassettes))) {
            return false;
        }
        return true;
    }
}
