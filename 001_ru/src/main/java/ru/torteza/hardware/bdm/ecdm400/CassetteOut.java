/*
 * Immutable pair of counts for one cassette, parsed from a dispense reply: notes dispensed and
 * notes rejected. Values are stored as given, with no range checks, and toString prints both.
 */
package ru.torteza.hardware.bdm.ecdm400;

/**
 * One cassette's counts from a dispense reply.
 */
public class CassetteOut {
    private final int dispensed;
    private final int rejected;

    public CassetteOut(int dispensed, int rejected) {
        this.dispensed = dispensed;
        this.rejected = rejected;
    }

    public int getDispensed() {
        return dispensed;
    }

    public int getRejected() {
        return rejected;
    }

    @Override
    public String toString() {
        return "CassetteOut{" +
                "dispensed=" + dispensed +
                ", rejected=" + rejected +
                '}';
    }
}
