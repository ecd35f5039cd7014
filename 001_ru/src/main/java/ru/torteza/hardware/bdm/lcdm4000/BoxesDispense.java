/*
 * Holds the four per-cassette results that Commands decodes from purge and dispense replies.
 * Lcdm4000Device reads them by index to build its box results.
 */
package ru.torteza.hardware.bdm.lcdm4000;

import java.util.Arrays;

class BoxesDispense {

    private final CassetteDispense[] dispenses;

    public BoxesDispense(CassetteDispense[] dispenses) {
        this.dispenses = dispenses;
    }

    public CassetteDispense[] getDispenses() {
        return dispenses;
    }

    @Override
    public String toString() {
        return "BoxesDispense{" +
                "dispenses=" + Arrays.toString(dispenses) +
                '}';
    }
}
