/*
 * Bit mask tagged with the name shutter and its own class.
 */
package ru.torteza.hardware.bdm.f5x;

import ru.torteza.hdw.BitMask;

public class ShutterMask extends BitMask {
    public ShutterMask(int value) {
        super(ShutterMask.class, "shutter", value);
    }
}
