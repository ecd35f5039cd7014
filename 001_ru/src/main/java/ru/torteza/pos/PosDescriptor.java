/*
 * Static facts about a POS implementation; here only whether it needs a serial port, which shows
 * in its text form.
 */
package ru.torteza.pos;

public class PosDescriptor {
    //устройство требует serial port для работы с им
    private final boolean serialPortRequired;

    public PosDescriptor(boolean serialPortRequired) {
        this.serialPortRequired = serialPortRequired;
    }

    @Override
    public String toString() {
        return "TortezaPosDescriptor{" +
                "serialPortRequired=" + serialPortRequired +
                '}';
    }
}
