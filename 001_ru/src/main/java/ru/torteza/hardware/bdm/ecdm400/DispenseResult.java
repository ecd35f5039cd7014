/*
 * Wraps the per-cassette dispensed and rejected counts from one dispense reply, in cassette order,
 * keeping the list reference it is given.
 */
package ru.torteza.hardware.bdm.ecdm400;

import java.util.List;

public class DispenseResult {

    private final List<CassetteOut> outs;

    public DispenseResult(List<CassetteOut> counts) {
        this.outs = counts;
    }

    public List<CassetteOut> getOuts() {
        return outs;
    }

    @Override
    public String toString() {
        return "DispenseResult{" + "outs=" + outs + '}';
    }
}
