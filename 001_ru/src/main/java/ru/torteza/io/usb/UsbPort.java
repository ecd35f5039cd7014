/*
 * Represents a USB port as a bidirectional port identified by its name, reporting PortType.UsbPort
 * and describing itself by that name; opening hands the name to a native routine.
 */
package ru.torteza.io.usb;

import java.io.IOException;

import ru.torteza.io.BidirectionPort;
import ru.torteza.io.PortBusyException;
import ru.torteza.io.PortNotExistException;
import ru.torteza.io.PortType;
import ru.torteza.io.WrongTypePortException;

public class UsbPort extends BidirectionPort
{

    public UsbPort(String name)
    {
        super(name);
    }

    @Override
    public PortType getType()
    {
        return PortType.UsbPort;
    }

    @Override
    public void open() throws PortNotExistException, WrongTypePortException, PortBusyException, IOException
    {
        // Opening a port that is already open throws an unchecked IllegalStateException, not one
        // of the declared port exceptions, and the native routine is never called.
        if (isOpen()) {
            throw new IllegalStateException("Port already open");
        }
        openNative(name);
    }

    @Override
    public String asStr()
    {
        return getName();
    }

    //native --------------------------------------

    private native void openNative(String name) throws PortNotExistException, WrongTypePortException, PortBusyException, IOException;


}
