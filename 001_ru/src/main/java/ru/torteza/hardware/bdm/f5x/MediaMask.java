/*
 * Bit mask tagged with the name media and its own class.
 */
package ru.torteza.hardware.bdm.f5x;

import ru.torteza.hdw.BitMask;

public class MediaMask extends BitMask {
    public MediaMask(int value) {
        super(MediaMask.class,"media", value);
    }
}
