/*
 * Flags built from the inverted open-command reply byte, passing its class and the key
 * "open.status" to BitMask.
 */
package ru.torteza.locker2.engy8.api;

import ru.torteza.hdw.BitMask;

public class OpenStatus extends BitMask {
    public OpenStatus(int mask) {
        super(OpenStatus.class, "open.status", mask);
    }
}
