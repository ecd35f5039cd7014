/*
 * Package-private value for one cassette's result in a dispense or purge reply: the dispensed and
 * rejected counts and an error flag.
 */
package ru.torteza.hardware.bdm.lcdm4000;

/**
 * One cassette's part of a dispense or purge reply.
 */
class CassetteDispense {
    private final int dispensed;
    private final int rejected;
    /**
     * Has no getter; the flag shows up only in toString.
     */
    private final boolean error;

    public CassetteDispense(int dispensed, int rejected, boolean error) {
        this.dispensed = dispensed;
        this.rejected = rejected;
        this.error = error;
    }

    public int getDispensed() {
        return dispensed;
    }

    public int getRejected() {
        return rejected;
    }

    @Override
    public String toString() {
        return "CassetteDispense{" +
                "dispensed=" + dispensed +
                ", rejected=" + rejected +
                ", error=" + error +
                '}';
    }
}
