/*
 * Device state tagged with the fixed code 1, built from a state and, optionally, flags.
 */
package ru.torteza.hdw.dev.printer.ipp;

import ru.torteza.hdw.handling.DeviceState;

public class IppPrinterState extends DeviceState
{
    public IppPrinterState(int state)
    {
        super((short) 1, state);
    }

    public IppPrinterState(int state, int flags)
    {
        super((short) 1, state, flags);
    }
}
