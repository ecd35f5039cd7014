/*
 * Bit mask of the state flags word read in parseState, labelled "cf".
 */
package ru.obvarel.hardware.scales.shtrih.api;

import ru.torteza.hdw.BitMask;

public class ShtrihFlags extends BitMask {

    public ShtrihFlags(int mask) {
        super(ShtrihFlags.class, "cf", mask);
    }

}
