/*
 * Immutable description of one cassette, sent to or read from the dispenser: a slot, a four-bit id
 * and note dimensions. The constructor enforces the four-bit ranges, and an id of 0b1111 marks a
 * position with no cassette.
 */
package ru.torteza.hardware.bdm.grg6240;

import ru.ralriro.currency.Dimensions2;

public class CassetteParams {
    private final int slot;
    private final int id;
    private final Dimensions2 dimensions;

    public CassetteParams(int slot, int id, Dimensions2 dimensions) {
        // Both values must fit in four bits. The slot check also rejects 0, so slot runs 1..15
        // while id runs 0..15.
        if (id < 0 || id > 0b1111) {
            throw new IllegalArgumentException("Id must be in range [0..15]");
        }
        else if (slot <= 0 || slot > 0b1111) {
            throw new IllegalArgumentException("Slot be in range [0..15]");
        }
        this.slot = slot;
        this.id = id;
        this.dimensions = dimensions;
    }

    /**
     * Grg6240Finder counts only entries where this is true, so id 15 is the one value treated as
     * no cassette.
     */
    public boolean isPresent() {
        return id != 0b1111;
    }

    public Dimensions2 getDimensions() {
        return dimensions;
    }

    @Override
    public String toString() {
        return "CassetteParams{" +
                "slot=" + slot +
                ", id=" + id +
                ", dimensions=" + dimensions +
                '}';
    }
}
